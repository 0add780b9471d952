package cz.pelraren.pexeso.core.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.Entity.EET.Body;
import cz.pelraren.pexeso.core.Entity.EET.SoapEnvelope;
import cz.pelraren.pexeso.core.Entity.EET.Trzba;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBillItems;
import cz.pelraren.pexeso.core.database.entity.EET.Eet;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.utils.EETUtils.KeyStoreMaker;
import cz.pelraren.pexeso.core.utils.EETUtils.TokenMaker;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

/**
 * Builds the EET (electronic sales registration) message of a receipt: the sale's figures split
 * by VAT rate (basic rate 20 % and more: dan1; first reduced 12-19 %: dan2; second reduced below
 * 12 %: dan3; 0 %: not taxed), signed with the taxpayer's certificate (PKP, BKP), kept as an Eet
 * record (not sent yet) and returned with its SOAP envelope. BKP and PKP of the last message are
 * kept for the receipt.
 */
public class EET {

    private static final BigDecimal BASIC_RATE = new BigDecimal(20);
    private static final BigDecimal FIRST_REDUCED_RATE = new BigDecimal(12);

    private String bkp;
    private String pkp;

    public EET() {
    }

    public String getBkp() {
        return bkp == null ? "" : bkp;
    }

    public String getPkp() {
        return pkp == null ? "" : pkp;
    }

    /**
     * The message of a gastro/shop receipt (its lines, less the bill's customer discount in
     * percent). As on the receipt, each rate's lines are summed and the VAT is taken of that sum.
     */
    public Eet makeSoapFromListBillItems(List<BillItem> items, int customerDiscount) {
        Eet eet = newRecord();
        Map<BigDecimal, BigDecimal> totals = new TreeMap<>();
        if (items != null) {
            for (BillItem item : items) {
                if (item == null || item.isSpace() || item.isCancelled())
                    continue;
                if (PrefUtils.isEetModul()) {
                    PriceListItem pli = AppCache.PriceListItemHandler.getItem(item.getPriceListItemID());
                    if (pli != null && !pli.isEet())
                        continue;
                }
                BigDecimal rate = item.getCurrentVAT() == null ? BigDecimal.ZERO : item.getCurrentVAT();
                BigDecimal value = BillingUtils.getSumOfItem(item).multiply(BillingUtils.getDiscount(BigDecimal.valueOf(customerDiscount)));
                totals.put(rate, totals.containsKey(rate) ? totals.get(rate).add(value) : value);
            }
        }
        for (Map.Entry<BigDecimal, BigDecimal> total : totals.entrySet())
            add(eet, total.getKey(), total.getValue(), false);
        return signNew(eet);
    }

    /**
     * The message of a calculator receipt; amounts in another currency (1 other, 2 third) are
     * converted to the main currency by its rate. As on the receipt, each rate's lines are summed
     * and their VAT is that sum times the rate's coefficient.
     */
    public Eet makeSoapFromListBillItemsCall(List<CalculatorBillItems> items, int currencyType) {
        Eet eet = newRecord();
        BigDecimal rate = currencyType == 1 ? PrefUtils.getOtherCurrencyRate()
                : currencyType == 2 ? PrefUtils.getOtherCurrencyRateThird() : BigDecimal.ONE;
        if (rate == null || rate.signum() == 0)
            rate = BigDecimal.ONE;
        Map<Integer, BigDecimal> totals = new LinkedHashMap<>();
        if (items != null) {
            for (CalculatorBillItems item : items) {
                if (item == null || item.getTotal() == null)
                    continue;
                BigDecimal value = item.getTotal().multiply(rate);
                if ((item.isNegative() || item.isStorno()) && value.signum() > 0)
                    value = value.negate();
                totals.put(item.getIdVat(), value.add(totals.containsKey(item.getIdVat()) ? totals.get(item.getIdVat()) : BigDecimal.ZERO));
            }
        }
        for (Map.Entry<Integer, BigDecimal> total : totals.entrySet()) {
            VAT vat = AppStorage.VATHandler.getVAT(total.getKey());
            add(eet, vat == null ? BigDecimal.ZERO : vat.getVat(), total.getValue(), true);
        }
        return signNew(eet);
    }

    /** The stored message again (not the first sending), with the taxpayer it was made for. */
    public Eet makeSoapFromListBillItemsCall(Eet eet) {
        return resign(eet, eet.getDic(), eet.getDicpov());
    }

    /** The stored message again (not the first sending), for the taxpayer of the user. */
    public Eet makeSoapFromListBillItemsCall(Eet eet, User user) {
        if (user != null && user.isProved())
            return resign(eet, user.getDic(), user.getDicPov());
        return makeSoapFromListBillItemsCall(eet);
    }

    /**
     * A verification message (overeni: the registry checks it and registers nothing) of the
     * record's figures, used to test the certificate and the settings.
     */
    public Eet makeSoapValidate(Eet eet) {
        if (eet.getUUID() == null)
            eet.setUUID(UUID.randomUUID().toString());
        if (eet.getDateSended() == null)
            eet.setDateSended(Utils.makeDateForEET(new Date()));
        if (eet.getDic() == null) {
            eet.setDic(PrefUtils.getDIC());
            eet.setDicpov(PrefUtils.getDICPov());
        }
        if (eet.getcUctenky() == null)
            eet.setcUctenky("0");
        build(eet, eet.getDic(), eet.getDicpov(), true, true);
        return eet;
    }

    // ------------------------------------------------------------------ building

    private Eet newRecord() {
        Eet eet = new Eet();
        Date now = new Date();
        eet.setAppType(PrefUtils.getAppType());
        eet.setUUID(UUID.randomUUID().toString());
        eet.setProduction(!PrefUtils.isUseEetTestServer());
        eet.setDateSended(Utils.makeDateForEET(now));
        eet.setDateOfCreted(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now));
        // the receipt number was printed (and the counter raised) just before the message is made
        eet.setcUctenky(String.valueOf(Math.max(PrefUtils.getNumberLine() - 1, 0)));
        User user = PrefUtils.getLoggedUser();
        if (user != null && user.isProved()) {
            eet.setDic(user.getDic());
            eet.setDicpov(user.getDicPov());
        } else {
            eet.setDic(PrefUtils.getDIC());
            eet.setDicpov(PrefUtils.getDICPov());
        }
        eet.setWay(PrefUtils.getEetWay2());
        return eet;
    }

    /**
     * Adds a gross amount at the VAT rate to the record's figures; its VAT is gross times the
     * rate's coefficient when coefficient is true.
     */
    private static void add(Eet eet, BigDecimal rate, BigDecimal gross, boolean coefficient) {
        BigDecimal r = rate == null ? BigDecimal.ZERO : rate;
        BigDecimal g = gross == null ? BigDecimal.ZERO : gross;
        eet.setTotal(round(BigDecimal.valueOf(eet.getTotal()).add(g)));
        if (r.signum() == 0) {
            eet.setVat0base(round(BigDecimal.valueOf(eet.getVat0base()).add(g)));
            return;
        }
        BigDecimal vat = coefficient ? g.multiply(VAT.calculateCoefficient(r)).setScale(2, RoundingMode.HALF_UP) : VAT.calculateVatNew(r, g);
        BigDecimal base = g.subtract(vat);
        if (r.compareTo(BASIC_RATE) >= 0) {
            eet.setVat1(round(BigDecimal.valueOf(eet.getVat1()).add(vat)));
            eet.setVat1base(round(BigDecimal.valueOf(eet.getVat1base()).add(base)));
        } else if (r.compareTo(FIRST_REDUCED_RATE) >= 0) {
            eet.setVat2(round(BigDecimal.valueOf(eet.getVat2()).add(vat)));
            eet.setVat2base(round(BigDecimal.valueOf(eet.getVat2base()).add(base)));
        } else {
            eet.setVat3(round(BigDecimal.valueOf(eet.getVat3()).add(vat)));
            eet.setVat3base(round(BigDecimal.valueOf(eet.getVat3base()).add(base)));
        }
    }

    private static double round(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** Signs a new message and keeps it as not sent. */
    private Eet signNew(Eet eet) {
        build(eet, eet.getDic(), eet.getDicpov(), true, false);
        AppStorage.EETHandler.createOrUpdate(eet);
        return eet;
    }

    private Eet resign(Eet eet, String dic, String dicPov) {
        build(eet, dic, dicPov, false, false);
        AppStorage.EETHandler.update(eet);
        return eet;
    }

    /**
     * Fills the SOAP message from the record (the sale time is the record's first sending time,
     * the message keeps the record's UUID so the answer can be matched), signs it and stores the
     * envelope, BKP and PKP in the record. Without a usable certificate the envelope stays empty.
     */
    private void build(Eet eet, String dic, String dicPov, boolean first, boolean verification) {
        Trzba trzba = new Trzba();
        trzba.header = new Trzba.Header();
        trzba.header.uuidZpravy = eet.getUUID();
        trzba.header.prvniZaslani = first;
        trzba.header.overeni = verification;
        trzba.body = new Trzba.Body();
        trzba.body.dicPopl = dic;
        if (dicPov != null && !dicPov.isEmpty() && !dicPov.equals(dic))
            trzba.body.dicPoverujiciho = dicPov;
        trzba.body.idProvoz = PrefUtils.getEetProvozovna();
        trzba.body.idPokl = PrefUtils.getEetPokladna();
        trzba.body.poradCis = eet.getcUctenky();
        if (eet.getDateSended() != null)
            trzba.body.datTrzby = eet.getDateSended();
        trzba.body.celkTrzba = eet.getTotal();
        trzba.body.zaklNepodlDph = nonZero(eet.getVat0base());
        trzba.body.zaklDan1 = nonZero(eet.getVat1base());
        trzba.body.dan1 = nonZero(eet.getVat1());
        trzba.body.zaklDan2 = nonZero(eet.getVat2base());
        trzba.body.dan2 = nonZero(eet.getVat2());
        trzba.body.zaklDan3 = nonZero(eet.getVat3base());
        trzba.body.dan3 = nonZero(eet.getVat3());
        trzba.body.rezim = PrefUtils.isEETRezim() ? 0 : 1;
        trzba.signature = new Trzba.Signature();

        SoapEnvelope envelope = new SoapEnvelope();
        envelope.setBody(new Body(trzba));
        TokenMaker tokenMaker = new TokenMaker();
        try {
            KeyStore keyStore = KeyStoreMaker.init(PrefUtils.getEetWay2(), PrefUtils.getEetPassword());
            tokenMaker.init(PrefUtils.getEetAlias(), keyStore, PrefUtils.getEetPassword(), trzba.body.getPkpPlaintext());
        } catch (Exception e) {
            App.logE(e);
        }
        String signed = envelope.singAndGetStringEnvelope(tokenMaker);
        eet.setEnvelope(signed);
        bkp = trzba.signature.bkp.content;
        pkp = trzba.signature.pkp.content;
        eet.setBkp(bkp);
        eet.setPkp(pkp);
    }

    private static Double nonZero(double value) {
        return value == 0d ? null : value;
    }
}
