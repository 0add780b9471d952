/*
 * Shows and edits one stock-taking inventory passed in the launching intent, with one row per
 * storage item holding an expected amount and a counted amount. On open, a background thread
 * creates the rows if none exist yet, rebuilds each expected amount from the previous inventory
 * plus the receipts, depreciations and compositions recorded since, saves them, and fills the list
 * on the UI thread. The done button moves through stages: first it reveals counted amounts, then
 * on confirmation it closes the inventory and writes the counted amounts into stock, and on a
 * closed inventory it only leaves the screen. Static fields hold the inventory, adapter, list view
 * and activity context so that static helpers and the worker thread share them, which means only
 * one screen's state exists at a time. A closed inventory opens read-only with CSV export and an
 * emailed HTML summary, and a count sheet can be printed at any stage.
 */
package cz.pelraren.pexeso.ui.activity.settings.storage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.client.NetworkingUtils;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.APICallTask;
import cz.pelraren.pexeso.core.client.storage.ResponseStatus;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.PostEmailRequest;
import cz.pelraren.pexeso.core.client.storage.response.Response;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.storage.DepreciationItem;
import cz.pelraren.pexeso.core.database.entity.storage.History;
import cz.pelraren.pexeso.core.database.entity.storage.Inventura;
import cz.pelraren.pexeso.core.database.entity.storage.InventuraItem;
import cz.pelraren.pexeso.core.database.entity.storage.ReceiptItem;
import cz.pelraren.pexeso.core.database.entity.storage.StorageItem;
import cz.pelraren.pexeso.core.print.Printer;
import cz.pelraren.pexeso.core.print.PrinterUtils;
import cz.pelraren.pexeso.core.print.service.PrinterFactory;
import cz.pelraren.pexeso.core.print.service.PrinterService;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.adapter.StorageInventoryItemAdapter;
import cz.pelraren.pexeso.ui.adapter.StorageWhispererAdapter;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StorageInventoryItemActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, APICallListener {

    /**
     * Adapter over the current rows, replaced on every makeList call; correctStorage, the
     * fast-entry dialog and the search add flow all read rows through it, so they need makeList to
     * have run first.
     */
    private static StorageInventoryItemAdapter SOIA;
    /**
     * Set in onCreate and cast back to this activity by the static helpers, which need an activity
     * for dialogs and runOnUiThread.
     */
    public static Context context;
    public static Toolbar toolbar;
    ImageButton addItem;
    /**
     * The inventory being shown, shared by the static helpers and the worker thread that prepares
     * rows.
     */
    private static Inventura inventura;
    private static List<InventuraItem> values;

    EditText supplier, price, priceTotal, amount;
    AutoCompleteTextView search;
    static ListView list;

    SimpleDateFormat sdf;
    private static EditText priceItems;
    EditText exptirace;
    private static Date exDate = new Date();
    private static boolean expiraceBoolean;

    private StorageWhispererAdapter adapter;

    Button done, interupt, fast, export, exportik, email;
    /**
     * True while the inventory is closed and shown read-only; reset in onBackPressed because a
     * static flag would otherwise carry over to the next inventory that is opened.
     */
    private static boolean showRealAmount = false;
    /**
     * True once done has been pressed the first time; it mirrors the inventory's saved showReal
     * flag, and while it is set, tapping a row no longer opens the edit dialog.
     */
    private static boolean showRealAmount2 = false;

    public static boolean isShowRealAmount() {
        return showRealAmount;
    }

    public static void setShowRealAmount(boolean showRealAmount) {
        StorageInventoryItemActivity.showRealAmount = showRealAmount;
    }

    public static boolean isShowRealAmount2() {
        return showRealAmount2;
    }

    public static void setShowRealAmount2(boolean showRealAmount2) {
        StorageInventoryItemActivity.showRealAmount2 = showRealAmount2;
    }

    private static BigDecimal totalItem = BigDecimal.ZERO;
    /**
     * Progress dialog built by makeProgress on the UI thread and closed by dismistakeProgress once
     * rows are ready.
     */
    static MaterialDialog matt = null;
    BigDecimal oriAmount;
    InventuraItem item;
    private boolean saved = false;
    /**
     * Index of the next row offered by fast entry; it is kept between presses, so a cancelled run
     * resumes where it stopped instead of at the first row.
     */
    private int pos = 0;
    private List<StorageItem> itemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_inventory_item);

        sdf = new SimpleDateFormat("dd.MM.yyyy");
        context = this;

        // The intent must carry the inventory under this key; a missing extra would leave the
        // static field null, and later calls on it would fail.
        inventura = (Inventura) getIntent().getSerializableExtra("RECEIPT");
        // Restores this inventory's state: after the first press of done when the screen is
        // reopened, before it for a new one.
        setShowRealAmount2(inventura.isShowReal());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A missing action bar only skips the icon here instead of crashing the screen.
        try {
            getSupportActionBar().setIcon(R.drawable.sklad_bila);
        } catch (Exception e) {

        }

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Theme codes 2 to 5 pick a matching toolbar background; any other value falls back to
            // the default one.
            int selectedTheme = PrefUtils.getTheme();

            switch (selectedTheme) {
                case 2:
                    getSupportActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar_awis));
                    break;
                case 3:
                    getSupportActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar_fresh));
                    break;
                case 4:
                    getSupportActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar_coffe));
                    break;
                case 5:
                    getSupportActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar_lady));
                    break;
                default:
                    getSupportActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));
                    break;
            }


            getSupportActionBar().setDisplayShowTitleEnabled(true);

            getSupportActionBar().setTitle("  " + sdf.format(inventura.getCreated()));
        } catch (Exception e) {
        }

        exportik = (Button) findViewById(R.id.exportik);
        done = (Button) findViewById(R.id.done);
        interupt = (Button) findViewById(R.id.interupt);
        fast = (Button) findViewById(R.id.fast);
        export = (Button) findViewById(R.id.export);
        email = (Button) findViewById(R.id.mail);
        supplier = (EditText) findViewById(R.id.edit_receipt_supplier);
        priceTotal = (EditText) findViewById(R.id.edit_receipt_price_total);
        search = (AutoCompleteTextView) findViewById(R.id.search_storage_item);
        list = (ListView) findViewById(R.id.list_receipt_item);


        // Prints a blank count sheet for the inventory's rows, working on a separate thread so
        // that database reads and printer output stay off the UI thread.
        exportik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {

                                List<String> toPrint = new ArrayList<String>();

                                int sirka = PrefUtils.getSirkaOrder();

                                // A stored width of 1 means the width is taken from the configured
                                // order printer type instead of from the stored number.
                                if (sirka == 1) {
                                    sirka = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeOrders());
                                }

                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.inventory), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()), sirka));
                                StringBuilder line = new StringBuilder();

                                // A rule of dashes exactly one print line wide, so for a width of
                                // 32 it is 32 dashes.
                                for (int iii = 0; iii < sirka; iii++) {
                                    line.append("-");
                                }

                                toPrint.add(line.toString());

                                List<InventuraItem> position = AppStorage.InventoryItemHandler.getByInventuraId(inventura.getId());


                                if (position != null) {
                                    for (InventuraItem pos : position) {

                                        toPrint.add("\n");
                                        // Each row prints the item name and a dotted blank for
                                        // writing the counted amount by hand.
                                        toPrint.add(PrinterUtils.getLine(pos.getName(), "........", sirka));
                                    }
                                }

                                toPrint.add("\n");
                                toPrint.add("\n");


                                PrinterService toLay = PrinterFactory.forBills();

                                // No printer is available when the factory returns null, in which
                                // case nothing is printed.
                                if (toLay != null)
                                    toLay.print(Printer.diacriticless(toPrint));
                            }
                        }
                ).start();
            }
        });

        interupt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The inventory counts as closed only for a closing date strictly between the epoch and
        // now, so a null date, a date exactly at the epoch or a date in the future all keep it
        // open and editable.
        if (inventura.getClosed() != null && inventura.getClosed().before(new Date()) && inventura.getClosed().after(new Date(0))) {
            showRealAmount = true;
            interupt.setVisibility(View.GONE);
            fast.setVisibility(View.GONE);
            done.setText(R.string.back);
            search.setVisibility(View.GONE);
            // Removing the key listener makes the note field read-only while it still shows its
            // text.
            priceTotal.setKeyListener(null);
        } else {
            export.setVisibility(View.GONE);
            email.setVisibility(View.GONE);
        }

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first press only reveals counted amounts and saves that choice on the
                // inventory, so reopening the screen keeps it; the list is rebuilt so the adapter
                // can show the new state.
                if (!showRealAmount2) {
                    // make show real
                    inventura.setShowReal(true);
                    showRealAmount2 = true;
                    AppStorage.InventoryHandler.createOrUpdate(inventura);
                    makeList();
                } else if (showRealAmount) {
                    PrefUtils.setRunningInventory(false);
                    onBackPressed();
                } else {

                    new MaterialDialog.Builder(context)
                            .title(R.string.finish_inventory)
                            .content(R.string.finish_inventory_content)
                            .positiveText(R.string.ok)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    PrefUtils.setRunningInventory(false);

                                    // Closing happens after confirmation: the flag and closing
                                    // date are set and saved, the list is rebuilt, and then
                                    // correctStorage writes stock from the freshly built adapter,
                                    // which is why makeList must come before it.
                                    showRealAmount = true;

                                    inventura.setClosed(new Date());
                                    AppStorage.InventoryHandler.createOrUpdate(inventura);
                                    makeList();
                                    interupt.setVisibility(View.GONE);
                                    fast.setVisibility(View.GONE);
                                    export.setVisibility(View.VISIBLE);
                                    email.setVisibility(View.VISIBLE);
                                    done.setText(R.string.back);
                                    // Unlike the read-only setup for an inventory that opened
                                    // closed, this only stops focus, so the note field cannot be
                                    // edited after closing.
                                    priceTotal.setFocusable(false);
                                    correctStorage();
                                }
                            }).show();
                }
            }
        });

        export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Builds semicolon-separated text with a header row and then one line per row
                // holding name, expected amount and counted amount, where an uncounted row shows
                // as -1.
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(App.getStr(R.string.name));
                stringBuilder.append(";");
                stringBuilder.append(App.getStr(R.string.old_amount));
                stringBuilder.append(";");
                stringBuilder.append(App.getStr(R.string.real_amount));
                stringBuilder.append("\n");

                List<InventuraItem> inventuraItems = AppStorage.InventoryItemHandler.getByInventuraId(inventura.getId());

                if (inventuraItems != null) {
                    for (InventuraItem inventuraItem : inventuraItems) {

                        stringBuilder.append(inventuraItem.getName());
                        stringBuilder.append(";");
                        stringBuilder.append(inventuraItem.getAmountOld());
                        stringBuilder.append(";");
                        stringBuilder.append(inventuraItem.getAmountReal());
                        stringBuilder.append("\n");
                    }
                }

                StorageItemsActivity.logToFileSklady(stringBuilder.toString(), (StorageInventoryItemActivity) context, "Inventura");
            }
        });

        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent and no message is shown when the device is offline; the result
                // arrives through onAPICallRespond or onAPICallFail.
                if (NetworkingUtils.isOnline()) {
                    mAPICallManager = new APICallManager();

                    String fileLegibleDate = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
                    String submit = PrefUtils.getSendEmailStatEmail();

                    // The recipient comes from the stored statistics email preference, and the
                    // body is the HTML table from getBodyEmail.
                    PostEmailRequest email = new PostEmailRequest("info@sender.example", getString(R.string.turnover_report), submit, fileLegibleDate, getBodyEmail());
                    mAPICallManager.executeTask(email, StorageInventoryItemActivity.this);
                }
            }

        });
        // Despite its name, this field edits the inventory's note.
        priceTotal.setText(inventura.getNote());

        priceTotal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Each keystroke trims and stores the note, and afterTextChanged saves the whole
            // inventory, so the note is written to the database on every change.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inventura.setNote(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
                AppStorage.InventoryHandler.createOrUpdate(inventura);
            }
        });

        if (inventura != null) {
            try {
                // Shows the name of the user who created the inventory; a missing user only leaves
                // the field empty.
                supplier.setText(AppStorage.UserHandler.getUser(inventura.getIdUser()).getName());
            } catch (Exception p) {

            }
        }

        // The search suggestions cover every storage item, including ones outside the inventory's
        // groups, and picking one opens its count dialog.
        adapter = new StorageWhispererAdapter(context, AppStorage.StorageItemsHandler.getAll());

        search.setAdapter(adapter);
        search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                StorageItem selected = (StorageItem) adapter.getItem(i);
                addItemToReceipt(selected);
                search.setText("");
            }
        });

        fast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFastDialog();
            }
        });

        // Called on the UI thread, runOnUiThread runs the builder at once, so the progress dialog
        // exists before the worker thread can try to dismiss it.
        makeProgress();

        Thread workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                prepareList2();
            }
        });
        workerThread.setPriority(Thread.MAX_PRIORITY);
        workerThread.start();

        // Repeats the closed-mode hiding of buttons whenever the closed flag is set.
        if (showRealAmount) {
            interupt.setVisibility(View.GONE);
            fast.setVisibility(View.GONE);
            done.setText(R.string.back);
        }
    }

    /**
     * Builds an HTML table with the closing date as a heading and then one row per inventory row:
     * name, expected amount, counted amount and their difference. The inventory must already be
     * closed, because the date is formatted from getClosed; the email button is only visible then.
     * For example, an expected 4 and a counted 6 give a difference of 2, while an uncounted row
     * with -1 and an expected 4 gives -5.
     */
    private String getBodyEmail() {
        StringBuilder hmlString = new StringBuilder();

        SimpleDateFormat formatOnlyDate = new SimpleDateFormat("dd.MM.yyyy");


        hmlString.append("<table style=\"width:100%\">");


        hmlString.append("<tr>");
        hmlString.append("<td>");
        hmlString.append("<h2 style='text-align:center'>");
        hmlString.append(formatOnlyDate.format(inventura.getClosed()));
        hmlString.append("</h2>");
        hmlString.append("</td colspen = 3>");
        hmlString.append("</tr>");

        hmlString.append("<tr>");
        hmlString.append("<td>");
        hmlString.append(App.getStr(R.string.name));
        hmlString.append("</td>");
        hmlString.append("<td>");
        hmlString.append(App.getStr(R.string.original_amount));
        hmlString.append("</td>");

        hmlString.append("<td>");
        hmlString.append(App.getStr(R.string.real_amount));
        hmlString.append("</td>");

        hmlString.append("<td>");
        hmlString.append(App.getStr(R.string.move));
        hmlString.append("</td>");
        hmlString.append("</tr>");


        List<InventuraItem> inventuraItems = AppStorage.InventoryItemHandler.getByInventuraId(inventura.getId());

        if (inventuraItems != null) {
            for (InventuraItem pos : inventuraItems) {
                hmlString.append("<tr>");
                hmlString.append("<td>");
                hmlString.append(pos.getName());
                hmlString.append("</td>");
                hmlString.append("<td>");
                hmlString.append(pos.getAmountOld());
                hmlString.append("</td>");
                hmlString.append("<td>");
                hmlString.append(pos.getAmountReal());
                hmlString.append("</td>");

                hmlString.append("<td>");
                hmlString.append(pos.getAmountReal().subtract(pos.getAmountOld()));
                hmlString.append("</td>");

                hmlString.append("</tr>");
            }
        }


        hmlString.append("</table>");
        return hmlString.toString();
    }

    /**
     * Records the closing as a history entry tied to the inventory, then sets each storage item's
     * stock to the counted amount of its row and stamps the row with the current date. Rows are
     * read from the adapter, so it must run after makeList.
     */
    private void correctStorage() {

        History newHistory = new History();
        newHistory.setIdUser(PrefUtils.getLoggedUserId());
        newHistory.setCreated(inventura.getCreated());
        newHistory.setIdInventura(inventura.getId());
        // With the composition, depreciation and receipt ids at -1 and an amount of zero, this
        // entry matches none of the branches in prepareList2 if it is returned there, so it does
        // not shift any expected amount.
        newHistory.setIdComposition(-1);
        newHistory.setIdDepreciation(-1);
        newHistory.setIdReceipt(-1);
        newHistory.setStorno(false);
        newHistory.setmAmount(BigDecimal.ZERO);
        AppStorage.HistoryHandler.createOrUpdate(newHistory);

        for (int i = 0; i < SOIA.getCount(); i++) {

            InventuraItem pos = SOIA.getItem(i);

            StorageItem toUpdate = AppStorage.StorageItemsHandler.getById(pos.getIdItem());

            if (toUpdate != null) {

                // A counted amount of -1 marks a row that was never counted; such an item's stock
                // is set to zero, not to -1.
                if (pos.getAmountReal().compareTo(BigDecimal.ONE.negate()) != 0) {
                    toUpdate.setAmount(pos.getAmountReal());
                } else {
                    toUpdate.setAmount(BigDecimal.ZERO);
                }

                toUpdate.setRemined(false);
                pos.setLastInventory(new Date());
                AppStorage.InventoryItemHandler.createOrUpdate(pos);
                AppStorage.StorageItemsHandler.createOrUpdate(toUpdate);
            }
        }
    }

    /**
     * Opens a count dialog for the row at pos; on valid input it saves the row, advances pos and
     * opens the dialog for the next row. If the row cannot be read, it returns without showing
     * anything.
     */
    private void showFastDialog() {

        item = SOIA.getItem(pos);

        if (item == null) {
            return;
        }

        // Used as the input hint when the storage item is not found; otherwise it becomes the
        // item's unit.
        String unit = "12";
        StorageItem itemGroup = null;

        try {
            itemGroup = AppStorage.StorageItemsHandler.getById(item.getIdItem());
        } catch (Exception d) {
            return;
        }

        if (itemGroup != null) {
            unit = itemGroup.getUnit();
        }

        new MaterialDialog.Builder(context)
                .autoDismiss(false)
                .canceledOnTouchOutside(false)
                .title(item.getName())
                .inputType(InputType.TYPE_CLASS_PHONE)
                .input(unit, "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                        // Input that is not a valid decimal shows a toast and returns, and with
                        // autoDismiss off the dialog stays open for another try.
                        try {
                            item.setAmountReal(new BigDecimal(input.toString().trim()));
                        } catch (Exception e) {
                            Toast.makeText(App.getContext(), R.string.amount_is_not_number, Toast.LENGTH_LONG).show();
                            return;
                        }

                        AppStorage.InventoryItemHandler.createOrUpdate(item);

                        pos++;

                        // The next dialog is opened before this one is closed, and it reassigns
                        // the item field; the lines after this one therefore use only the dialog
                        // argument.
                        if (SOIA.getCount() >= pos)
                            showFastDialog();

                        SOIA.notifyDataSetChanged();
                        dialog.dismiss();
                        dialog.cancel();
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                }).show();

    }

    /**
     * Rebuilds the adapter from the rows stored for the current inventory and attaches it to the
     * list view. Rows can be edited by tapping only while the inventory is open and its counted
     * amounts have not yet been revealed. If the view, the inventory or the row query is missing,
     * nothing changes.
     */
    public static void makeList() {

        if (list != null && inventura != null) {

            List<InventuraItem> position = AppStorage.InventoryItemHandler.getByInventuraId(inventura.getId());

            if (position != null) {
                SOIA = new StorageInventoryItemAdapter((StorageInventoryItemActivity) context, position);
                list.setAdapter(SOIA);

                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {


                        if (!showRealAmount && !showRealAmount2)
                            ((StorageInventoryItemActivity) context).showInventoryItemDialog((StorageInventoryItemActivity) context, SOIA.getItem(position), false);
                    }
                });
            }
        }
    }

    public static Inventura getInventura() {
        return inventura;
    }

    public static void setInventura(Inventura inventura) {
        StorageInventoryItemActivity.inventura = inventura;
    }

    /**
     * Creates the starting rows for an inventory that has none, but without recomputing expected
     * amounts; each row takes the item's current stock as its expected amount and -1 as its
     * counted amount.
     */
    private static void prepareList() {

        List<InventuraItem> position = AppStorage.InventoryItemHandler.getByInventuraId(inventura.getId());

        if (position == null || position.isEmpty()) {

            // A null group list means every storage item is included; otherwise it is a
            // comma-separated list of group ids.
            String ids = inventura.getIdGroups();

            if (ids == null) {
                List<StorageItem> all = AppStorage.StorageItemsHandler.getAll();

                if (all != null) {

                    for (StorageItem item : all) {
                        InventuraItem tot = new InventuraItem();
                        tot.setIdInventura(inventura.getId());
                        tot.setName(item.getName());
                        tot.setAmountOld(item.getAmount());
                        tot.setAmountReal(BigDecimal.ONE.negate());
                        tot.setIdItem(item.getId());
                        AppStorage.InventoryItemHandler.createOrUpdate(tot);

                    }
                }

            } else {
                String[] splits = ids.split(",");

                for (String id : splits) {

                    List<StorageItem> items = null;

                    try {
                        int serviceId = Integer.parseInt(id);
                        items = AppStorage.StorageItemsHandler.getByGroup(serviceId);
                    } catch (NumberFormatException o) {

                    }

                    if (items != null) {
                        for (StorageItem item : items) {
                            InventuraItem tot = new InventuraItem();
                            tot.setIdInventura(inventura.getId());
                            tot.setName(item.getName());
                            tot.setAmountOld(item.getAmount());
                            tot.setAmountReal(BigDecimal.ONE.negate());
                            tot.setIdItem(item.getId());
                            AppStorage.InventoryItemHandler.createOrUpdate(tot);
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates the rows if the inventory has none, as prepareList does, or loads the existing ones.
     * It then replaces each expected amount with a balance rebuilt from history, saves every row,
     * posts makeList to the UI thread and closes the progress dialog. The map is keyed by storage
     * item id, so when an item shows up in two listed groups, only the last row built for it is
     * recalculated.
     */
    private static void prepareList2() {

        Map<Integer, InventuraItem> items = new HashMap<Integer, InventuraItem>();

        List<InventuraItem> position = AppStorage.InventoryItemHandler.getByInventuraId(inventura.getId());

        if (position == null || position.isEmpty()) {

            String ids = inventura.getIdGroups();

            if (ids == null) {
                List<StorageItem> all = AppStorage.StorageItemsHandler.getAll();

                if (all != null) {

                    for (StorageItem item : all) {
                        InventuraItem tot = new InventuraItem();
                        tot.setIdInventura(inventura.getId());
                        tot.setName(item.getName());
                        tot.setAmountOld(item.getAmount());
                        tot.setAmountReal(BigDecimal.ONE.negate());
                        tot.setIdItem(item.getId());
                        AppStorage.InventoryItemHandler.createOrUpdate(tot);
                        items.put(tot.getIdItem(), tot);
                    }
                }

            } else {
                String[] splits = ids.split(",");

                for (String id : splits) {

                    List<StorageItem> itemList = null;

                    try {
                        int serviceId = Integer.parseInt(id);
                        itemList = AppStorage.StorageItemsHandler.getByGroup(serviceId);
                    } catch (NumberFormatException o) {

                    }

                    if (itemList != null) {
                        for (StorageItem item : itemList) {
                            InventuraItem tot = new InventuraItem();
                            tot.setIdInventura(inventura.getId());
                            tot.setName(item.getName());
                            tot.setAmountOld(item.getAmount());
                            tot.setAmountReal(BigDecimal.ONE.negate());
                            tot.setIdItem(item.getId());
                            AppStorage.InventoryItemHandler.createOrUpdate(tot);
                            items.put(tot.getIdItem(), tot);
                        }
                    }
                }
            }
        } else {

            if (position != null) {

                for (InventuraItem item : position) {
                    items.put(item.getIdItem(), item);
                }
            }

        }

        // Start value is the real amount of the next-to-last row for this storage item (zero if it
        // was left uncounted), taken as the previous inventory. The window starts at that
        // inventory's creation. With fewer than
        // two rows the start is zero and the window starts at the epoch.
        for (int i : items.keySet()) {
            InventuraItem newItem = items.get(i);
            List<InventuraItem> fromInventuras = AppStorage.InventoryItemHandler.getByStorageItemId(i);
            BigDecimal tot = BigDecimal.ZERO;
            Date started = new Date(0);

            if (fromInventuras != null && fromInventuras.size() > 1) {
                // A counted amount of -1 is treated as zero so that an item left uncounted starts
                // the new balance from nothing.
                tot = fromInventuras.get(fromInventuras.size() - 2).getAmountReal();
                if (tot.compareTo(BigDecimal.ONE.negate()) == 0) {
                    tot = BigDecimal.ZERO;
                }
                Inventura inventuraT = AppStorage.InventoryHandler.getById(fromInventuras.get(fromInventuras.size() - 2).getIdInventura());
                if (inventuraT != null) {
                    started = inventuraT.getCreated();
                }
            }

            newItem.setAmountOld(tot);
            newItem.setLastInventory(started);
            items.put(i, newItem);

        }

        // Walks history for each item from the previous inventory's creation up to this
        // inventory's creation and adjusts the expected amount: depreciations subtract, receipts
        // add, and compositions subtract unless cancelled, in which case they add. For example, 10
        // from the last count, a receipt of 5, a depreciation of 2 and a composition of 3 give 10.
        for (int i : items.keySet()) {
            InventuraItem newItem = items.get(i);
            List<History> history = AppStorage.HistoryHandler.getByStorageItem(i, newItem.getLastInventory(), inventura.getCreated());

            if (history != null) {

                for (History h : history) {

                    // A record is classified by the first of its depreciation, composition or
                    // receipt ids that is not -1, so only one adjustment applies per history
                    // record.
                    if (h.getIdDepreciation() != -1) {
                        List<DepreciationItem> depr = AppStorage.DepreciationItemHandler.getByReceiptAndStorageId(h.getIdDepreciation(), i);

                        if (depr != null && !depr.isEmpty()) {
                            // Only the last matching item line of the depreciation is used as the
                            // amount; the receipt branch below works the same way.
                            BigDecimal amount = depr.get(depr.size() - 1).getAmount();
                            newItem.setAmountOld(newItem.getAmountOld().subtract(amount));
                        }
                    } else if (h.getIdComposition() != -1) {

                        if (h.isStorno()) {
                            newItem.setAmountOld(newItem.getAmountOld().add(h.getmAmount()));
                        } else {
                            newItem.setAmountOld(newItem.getAmountOld().subtract(h.getmAmount()));
                        }
                    } else if (h.getIdReceipt() != -1) {
                        List<ReceiptItem> rec = AppStorage.ReceiptItemHandler.getByReceiptAndStorageId(h.getIdReceipt(), i);

                        if (rec != null && !rec.isEmpty()) {
                            BigDecimal amount = rec.get(rec.size() - 1).getAmount();
                            newItem.setAmountOld(newItem.getAmountOld().add(amount));
                        }

                    }
                }

                items.put(i, newItem);
            }
        }

        // Saving happens after all adjustments, so each row is written once with its final
        // expected amount.
        for (int i : items.keySet()) {
            InventuraItem newItem = items.get(i);
            AppStorage.InventoryItemHandler.createOrUpdate(newItem);
        }

        ((StorageInventoryItemActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                makeList();
            }
        });

        // Runs on the worker thread; any failure while closing the dialog is ignored.
        dismistakeProgress();
    }

    public static void makeProgress() {

        ((StorageInventoryItemActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                matt = new MaterialDialog.Builder(context)
                        .title(R.string.wait)
                        .content(R.string.please_wait_inventura)
                        .progress(true, 0)
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .autoDismiss(false).show();
            }
        });
    }

    /**
     * Makes the dialog cancelable first, because it was built non-cancelable; if the dialog was
     * never built, the null failure is swallowed.
     */
    public static void dismistakeProgress() {
        try {
            matt.setCancelable(true);
            matt.dismiss();
            matt.cancel();
        } catch (Exception m) {

        }
    }

    /**
     * Opens the count dialog for a storage item picked in search. An item already in the list
     * edits its existing row; otherwise a new row is built with the item's current stock as its
     * expected amount and is saved only if a valid amount is entered. The adapter must exist, so
     * this depends on makeList having run.
     */
    public static void addItemToReceipt(StorageItem item) {

        int position = SOIA.getItemPosition(item.getId());

        if (position == -1) {

            InventuraItem tot = new InventuraItem();
            tot.setIdInventura(inventura.getId());
            tot.setName(item.getName());
            tot.setAmountOld(item.getAmount());
            tot.setIdItem(item.getId());
            ((StorageInventoryItemActivity) context).showInventoryItemDialog((StorageInventoryItemActivity) context, tot, true);
        } else {

            InventuraItem itemU = SOIA.getItem(position);
            ((StorageInventoryItemActivity) context).showInventoryItemDialog((StorageInventoryItemActivity) context, itemU, false);
        }

    }

    /**
     * Shows an amount dialog with the item's unit as its hint. When editing, it is prefilled with
     * the current counted amount, unless that amount is the -1 uncounted marker, in which case it
     * starts empty. A valid decimal is stored as the counted amount, saved and shown; otherwise a
     * toast appears and the dialog stays open.
     */
    private void showInventoryItemDialog(Activity activity, InventuraItem item, boolean add) {

        String jednotky = App.getStr(R.string.amount);

        oriAmount = BigDecimal.ZERO;

        String text = "";
        if (!add) {
            oriAmount = item.getAmountReal();
            text = item.getAmountReal().toString();
        }

        StorageItem storageItem = AppStorage.StorageItemsHandler.getById(item.getIdItem());

        if (storageItem != null) {
            jednotky = storageItem.getUnit();

        }

        // Guards rows whose counted amount cannot be compared, such as a freshly built row in add
        // mode; the prefilled text then stays as set above.
        try {

            if (item.getAmountReal().compareTo(BigDecimal.ONE.negate()) == 0) {
                text = "";
            }
        } catch (Exception lo) {

        }

        new MaterialDialog.Builder(activity)
                .autoDismiss(false)
                .canceledOnTouchOutside(false)
                .title(item.getName())
                .inputType(InputType.TYPE_CLASS_PHONE)
                .input(jednotky, text, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        try {
                            item.setAmountReal(new BigDecimal(input.toString().trim()));
                        } catch (Exception e) {
                            Toast.makeText(App.getContext(), R.string.amount_is_not_number, Toast.LENGTH_LONG).show();
                            return;
                        }

                        AppStorage.InventoryItemHandler.createOrUpdate(item);

                        SOIA.notifyDataSetChanged();
                        dialog.dismiss();
                        dialog.cancel();
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                }).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:

        }
        // Every menu item, including the home arrow, leads back.
        onBackPressed();
        return true;
    }

    /**
     * Leaving a closed inventory also clears the running-inventory preference; the closed flag is
     * always reset here because it is static.
     */
    @Override
    public void onBackPressed() {

        if (showRealAmount) {
            PrefUtils.setRunningInventory(false);
        }

        showRealAmount = false;

        super.onBackPressed();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The deprecated Date constructor takes the year minus 1900 and a zero-based month, which
        // matches the picker's zero-based month.
        exDate = new Date(year - 1900, monthOfYear, dayOfMonth);
        exptirace.setText(sdf.format(exDate));

    }

    private APICallManager mAPICallManager;

    /**
     * Shows the sent message for any response, whatever its status.
     */
    @Override
    public void onAPICallRespond(APICallTask task, ResponseStatus status, Response<?> response) {
        Toast.makeText(App.getContext(), R.string.email_has_been_sended, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAPICallFail(APICallTask task, ResponseStatus status, Exception e) {
        Toast.makeText(App.getContext(), R.string.something_wrong_with_message, Toast.LENGTH_SHORT).show();
    }
}
