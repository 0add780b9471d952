package cz.pelraren.pexeso.core.utils.MobileWaiterUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.cache.MyCache;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.FireWaiter.ComunicationMessageEntity;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.print.Printer;
import cz.pelraren.pexeso.core.repo.VatManagerWrapper;
import cz.pelraren.pexeso.core.utils.MobileWaiterUtils.Entity.GeneralEnvelope;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

/**
 * The till's side of the mobile-waiter protocol. A waiter sends a GeneralEnvelope (JSON) whose
 * type is a MessageType request; the till does the work and answers with the matching *_CASA
 * type. Messages the till starts itself (receipts to print on the waiter's printer) are queued as
 * ComunicationMessageEntity rows and sent by newSender; the waiter's answer names the queued
 * message (messageId), which is then released.
 * <p>
 * Payloads (JSON): LOGIN_USER the password, answered with {id, name} or nothing; LOG_TABLE_MW /
 * UPDATE_TABLES nothing, answered with the open bills [{id, name, section, sum}]; BILL_SALE the
 * bill id, answered with its unpaid lines [{id, priceListItemId, name, amount, price, note,
 * confirmed}]; BILLITEM_SALE nothing, answered with the active price list [{id, name, price,
 * groupId}]; ADD_BILLITEMS {billId, items: [{priceListItemId, amount, note}]}, answered with the
 * number of lines added (they are confirmed and printed as an order); TRANSFARE {fromBillId,
 * toBillId, itemIds: [..]}; PAY / PAY_SEPARATE {billId, method (PaymentMethod name), itemIds
 * (PAY_SEPARATE only)}, answered with the sum paid, the receipt coming back as a PAY_CASA
 * message; DELETE an unconfirmed line id.
 */
public class newAccepterHandler {

    private static final Gson GSON = new Gson();
    private static VatManagerWrapper sVatManager = null;

    private newAccepterHandler() {
    }

    /** Handles one message of a waiter; returns the answer (JSON) or null for no answer. */
    public static String resolveIncoming(VatManagerWrapper vatManager, String message) {
        if (vatManager != null)
            sVatManager = vatManager;
        GeneralEnvelope envelope;
        try {
            envelope = GSON.fromJson(message, GeneralEnvelope.class);
        } catch (Exception e) {
            App.logE(e);
            return null;
        }
        if (envelope == null)
            return null;
        GeneralEnvelope answer = handle(envelope);
        return answer == null ? null : GSON.toJson(answer);
    }

    /**
     * Handles a waiter's answer to a message the till sent: the queued message it names is
     * released, and a request carried in the answer is carried out.
     */
    public static void resolveIncomingAnsware(VatManagerWrapper vatManager, GeneralEnvelope envelope) {
        if (vatManager != null)
            sVatManager = vatManager;
        if (envelope == null)
            return;
        if (envelope.getMessageId() > 0)
            AppStorage.FireWaiterHandler.delete(envelope.getMessageId());
        // the answer to a till message (e.g. PAY_CASA) is no request and is ignored by handle
        handle(envelope);
    }

    /**
     * Queues a receipt for the waiter's printer: the printed lines (joined by the printer) go out
     * as a PAY_CASA message to the waiter with that id.
     */
    public static void addPrint(String waiterId, String printed) {
        GeneralEnvelope envelope = new GeneralEnvelope(MessageType.PAY_CASA, waiterId, printed);
        ComunicationMessageEntity entity = new ComunicationMessageEntity();
        entity.setCreated(new Date());
        entity.setAppType(PrefUtils.getAppType());
        entity.setData("");
        AppStorage.FireWaiterHandler.createOrUpdate(entity);
        envelope.setMessageId(entity.getId());
        entity.setData(GSON.toJson(envelope));
        AppStorage.FireWaiterHandler.createOrUpdate(entity);
        newSender.sendMessage(sVatManager);
    }

    private static GeneralEnvelope handle(GeneralEnvelope in) {
        String device = in.getDeviceId();
        try {
            switch (in.getType()) {
                case MessageType.CONNECT:
                    return answer(MessageType.CONNECT, device, in, "OK");
                case MessageType.LOGIN_USER:
                    return answer(MessageType.LOGIN_USER, device, in, login(in.getData()));
                case MessageType.LOG_TABLE_MW:
                case MessageType.UPDATE_TABLES:
                    return answer(MessageType.LOG_TABLE_CASA, device, in, tables());
                case MessageType.BILL_SALE:
                    return answer(MessageType.BILL_SALE_CASA, device, in, billItems(Integer.parseInt(in.getData().trim())));
                case MessageType.BILLITEM_SALE:
                    return answer(MessageType.BILLITEM_SALE_CASA, device, in, priceList());
                case MessageType.ADD_BILLITEMS:
                    return answer(MessageType.ADD_BILLITEMS_CASA, device, in, String.valueOf(addItems(in.getData())));
                case MessageType.TRANSFARE:
                    return answer(MessageType.TRANSFARE_CASA, device, in, String.valueOf(transfer(in.getData())));
                case MessageType.PAY:
                    return answer(MessageType.PAY_CASA, device, in, pay(in.getData(), device, false));
                case MessageType.PAY_SEPARATE:
                    return answer(MessageType.PAY_SEPARATE_CASA, device, in, pay(in.getData(), device, true));
                case MessageType.DELETE:
                    return answer(MessageType.DELETE, device, in, String.valueOf(delete(Integer.parseInt(in.getData().trim()))));
                default:
                    return null;
            }
        } catch (Exception e) {
            App.logE(e);
            return answer(in.getType(), device, in, null);
        }
    }

    private static GeneralEnvelope answer(int type, String device, GeneralEnvelope in, String data) {
        GeneralEnvelope out = new GeneralEnvelope(type, device, data);
        out.setMessageId(in.getMessageId());
        return out;
    }

    private static String login(String password) {
        if (password == null)
            return null;
        User user = AppCache.UserHandler.verifyPassword(password.trim());
        if (user == null)
            return null;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", user.getId());
        map.put("name", user.getName());
        return GSON.toJson(map);
    }

    private static String tables() {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Bill> bills = AppStorage.BillHandler.getAllActive();
        if (bills != null) {
            for (Bill bill : bills) {
                if ("virtual".equals(bill.getName()))
                    continue;
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("id", bill.getBillID());
                map.put("name", bill.getName());
                map.put("section", bill.getSectionID());
                map.put("sum", BillingUtils.sumOfBill2(bill.getBillID()));
                out.add(map);
            }
        }
        return GSON.toJson(out);
    }

    private static String billItems(int billId) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<BillItem> items = AppStorage.BillItemHandler.allNotPaidItemsByBill(billId);
        if (items != null) {
            for (BillItem item : items) {
                PriceListItem pli = AppCache.PriceListItemHandler.getItem(item.getPriceListItemID());
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("id", item.getBillItemID());
                map.put("priceListItemId", item.getPriceListItemID());
                map.put("name", pli == null ? "" : pli.getNameOnBill());
                map.put("amount", item.getAmount());
                map.put("price", BillingUtils.getSumOfItem(item));
                map.put("note", item.getNote());
                map.put("confirmed", item.isConfirmed());
                out.add(map);
            }
        }
        return GSON.toJson(out);
    }

    private static String priceList() {
        List<Map<String, Object>> out = new ArrayList<>();
        List<PriceListItem> items = AppStorage.PriceListItemHandler.getAll();
        if (items != null) {
            for (PriceListItem pli : items) {
                if (pli.isDeleted())
                    continue;
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("id", pli.getId());
                map.put("name", pli.getNameOnScreen());
                map.put("price", pli.getPrice());
                map.put("groupId", pli.getGroupID());
                out.add(map);
            }
        }
        return GSON.toJson(out);
    }

    private static int addItems(String data) {
        JsonObject in = JsonParser.parseString(data).getAsJsonObject();
        int billId = in.get("billId").getAsInt();
        Bill bill = AppStorage.BillHandler.getBill(billId);
        if (bill == null)
            return 0;
        User user = PrefUtils.getLoggedUser();
        String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        List<BillItem> created = new ArrayList<>();
        for (JsonElement element : in.getAsJsonArray("items")) {
            JsonObject line = element.getAsJsonObject();
            PriceListItem pli = AppCache.PriceListItemHandler.getItem(line.get("priceListItemId").getAsInt());
            if (pli == null)
                continue;
            BillItem item = new BillItem();
            item.setAppType(PrefUtils.getAppType());
            item.setBillID(billId);
            item.setPriceListItemID(pli.getId());
            if (user != null)
                item.setUserID(user.getId());
            item.setAmount(line.has("amount") ? line.get("amount").getAsBigDecimal() : BigDecimal.ONE);
            item.setCurrentPrice(pli.getPrice());
            VAT vat = AppStorage.VATHandler.getVAT(pli.getVatID());
            if (vat != null)
                item.setCurrentVAT(vat.getVat());
            if (line.has("note") && !line.get("note").isJsonNull())
                item.setNote(line.get("note").getAsString());
            item.setConfirmed(true);
            item.setPrint(pli.isPrint());
            item.setmTime(time);
            created.add(AppCache.BillItemHandler.create(item));
        }
        MyCache.reloadBill(billId);
        List<BillItem> toPrint = new ArrayList<>();
        for (BillItem item : created)
            if (item.isPrint())
                toPrint.add(item);
        if (!toPrint.isEmpty()) {
            try {
                Printer.printOrder(toPrint, true);
            } catch (Exception e) {
                App.logE(e);
            }
        }
        return created.size();
    }

    private static int transfer(String data) {
        JsonObject in = JsonParser.parseString(data).getAsJsonObject();
        int from = in.get("fromBillId").getAsInt();
        int to = in.get("toBillId").getAsInt();
        if (from == to || AppStorage.BillHandler.getBill(to) == null)
            return 0;
        int moved = 0;
        for (JsonElement id : in.getAsJsonArray("itemIds")) {
            BillItem item = AppStorage.BillItemHandler.getItem(id.getAsInt());
            if (item == null || item.getBillID() != from || item.isPaid())
                continue;
            item.setBillID(to);
            AppCache.BillItemHandler.updateSyn(item);
            moved++;
        }
        MyCache.reloadBill(from);
        MyCache.reloadBill(to);
        return moved;
    }

    private static String pay(String data, String device, boolean separate) {
        JsonObject in = JsonParser.parseString(data).getAsJsonObject();
        int billId = in.get("billId").getAsInt();
        Bill bill = AppStorage.BillHandler.getBill(billId);
        if (bill == null)
            return "0";
        BillItem.PaymentMethod method;
        try {
            method = BillItem.PaymentMethod.valueOf(in.get("method").getAsString());
        } catch (Exception e) {
            method = BillItem.PaymentMethod.CASH;
        }
        List<BillItem> unpaid = AppStorage.BillItemHandler.allNotPaidItemsByBill(billId);
        List<BillItem> items = new ArrayList<>();
        if (separate && in.has("itemIds")) {
            JsonArray ids = in.getAsJsonArray("itemIds");
            for (BillItem item : unpaid) {
                for (JsonElement id : ids) {
                    if (id.getAsInt() == item.getBillItemID()) {
                        items.add(item);
                        break;
                    }
                }
            }
        } else {
            items.addAll(unpaid);
        }
        BillingUtils.fromJac = false;
        BigDecimal paid = BillingUtils.payItems(bill, items, method, false, device);
        return paid.toPlainString();
    }

    private static boolean delete(int itemId) {
        BillItem item = AppStorage.BillItemHandler.getItem(itemId);
        if (item == null || item.isConfirmed() || item.isPaid())
            return false;
        AppStorage.BillItemHandler.delete(item);
        MyCache.reloadBill(item.getBillID());
        return true;
    }
}
