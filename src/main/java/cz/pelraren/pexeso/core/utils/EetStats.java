/*
 * Exports the stored EET records as a semicolon-separated CSV and shares it from the app.
 * makeEETFile builds one row per record. Most columns come from the record, while the premises,
 * register and mode columns come from current PrefUtils settings. The bkp column is produced by
 * makeSoapValidate, which builds a Trzba SOAP envelope, signs it with the configured PKCS#12
 * keystore and also writes the header's message UUID back onto the record. makeEETReport writes
 * the CSV to the external storage root and offers it through a share chooser.
 */
package cz.pelraren.pexeso.core.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.Entity.EET.Body;
import cz.pelraren.pexeso.core.Entity.EET.SoapEnvelope;
import cz.pelraren.pexeso.core.Entity.EET.Trzba;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.EET.Eet;
import cz.pelraren.pexeso.core.utils.EETUtils.KeyStoreMaker;
import cz.pelraren.pexeso.core.utils.EETUtils.TokenMaker;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EetStats
{
    /**
     * Returns the CSV text with a header row and then one CRLF-terminated row per record, in list
     * order; an empty list yields only the header row.
     */
    public static StringBuilder makeEETFile(List<Eet> list)
    {
        StringBuilder s = new StringBuilder();
        // There are 31 column names, and each row appends exactly 30 separators, so a new column
        // must be added in this header and in the row at the same position.
        s.append("uuid_zpravy;dat_odesl;prvni_zaslani;dic_popl;dic_poverujiciho;id_provoz;id_pokl;porad_cis;dat_trzby;celk_trzba;zakl_nepodl_dph;zakl_dan1;dan1;zakl_dan2;dan2;zakl_dan3;dan3;cest_sluz;pouzit_zboz1;pouzit_zboz2;pouzit_zboz3;urceno_cerp_zuct;cerp_zuct;rezim;bkp;dat_prij;fik;cert_sernum;dic_cert;duplicita;dat_zap_trzby");
        s.append("\r\n");
        for (Eet e : list) {
            // This column is written before makeSoapValidate replaces the record's UUID further
            // down the row, so it shows the value the record held on entry.
            s.append(e.getUUID()); //uuid_zpravy
            s.append(";");
            s.append(e.getDateSended()); //dat_odesl
            s.append(";");
            s.append(""); // první zasláni SKIP
            s.append(";");
            s.append(e.getDic()); //dic_popl
            s.append(";");
            s.append(e.getDicpov()); //dic_poverujiciho
            s.append(";");
            // The premises and register ids are read from current preferences, so every row shows
            // the present settings rather than those in force when the sale was made.
            s.append(PrefUtils.getEetProvozovna()); //id_provoz
            s.append(";");
            s.append(PrefUtils.getEetPokladna()); //id_pokl
            s.append(";");
            s.append(e.getcUctenky()); //porad_cis
            s.append(";");
            s.append(e.getDateOfCreted()); //dat_trzby
            s.append(";");
            s.append(e.getTotal()); //celk_trzba
            s.append(";");
            s.append(e.getVat0base()); //zakl_nepodl_dph
            s.append(";");
            s.append(e.getVat1base()); //zakl_dan1
            s.append(";");
            s.append(e.getVat1()); //dan1
            s.append(";");
            s.append(e.getVat2base()); //zakl_dan2
            s.append(";");
            s.append(e.getVat2()); //dan2
            s.append(";");
            s.append(e.getVat3base()); //zakl_dan3
            s.append(";");
            s.append(e.getVat3()); //dan3
            s.append(";");
            s.append(""); //cest_sluz
            s.append(";");
            s.append(""); //pouzit_zboz1
            s.append(";");
            s.append(""); //pouzit_zboz2
            s.append(";");
            s.append(""); //pouzit_zboz3
            s.append(";");
            s.append(""); //urceno_cerp_zuct
            s.append(";");
            s.append(""); //cerp_zuct
            s.append(";");
            // StringBuilder writes the boolean as the text true or false, whereas the signed
            // envelope encodes the same setting as 0 or 1.
            s.append(PrefUtils.isEETRezim());  //rezim
            s.append(";");
            // The row is signed again for each record, and this call also mutates the record's
            // UUID; if signing fails the column is left empty.
            s.append(makeSoapValidate(e)); //bkp
            s.append(";");
            s.append(""); //dat_prij SKIP
            s.append(";"); //fik
            // This is the only column with a null guard; a record that has not received a fik gets
            // an empty cell.
            s.append(e.getFik() == null ? "" : e.getFik());
            s.append(";"); //cert_sernum
            s.append("");
            s.append(";"); //dic_cert
            s.append("");
            s.append(";"); //duplicita
            s.append("");
            s.append(";"); //dat_zap_trzby SKIP;
            s.append("");
            s.append("\r\n");
        }

        return s;
    }

    /**
     * Builds the CSV from every stored record, overwrites EETKomunikace.csv in the external
     * storage root, and opens a share chooser with the file attached.
     */
    public static void makeEETReport(Activity context)
    {
        StringBuilder csv = makeEETFile(AppStorage.EETHandler.getAllS());
        File f = null;
        try {
            f = new File(Environment.getExternalStorageDirectory(), "EETKomunikace.csv");
            if (!f.exists()) {
                if (!f.createNewFile()) return;
            }
            OutputStream out = new FileOutputStream(f);
            // getBytes uses the platform default charset.
            out.write(csv.toString().getBytes());
            out.close();
        }
        catch (Exception e) {
            // A write failure only shows a toast, and the share step still runs afterwards.
            Toast.makeText(App.getContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

        try {
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            // Exceptions here, including a failed chooser launch, are swallowed silently.
            if (f.exists()) {
                i.setType("application/txt");
                i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + f.getPath()));
                i.putExtra(Intent.EXTRA_SUBJECT, App.getStr(R.string.storage));
                i.putExtra(Intent.EXTRA_TEXT, App.getStr(R.string.state_of_storage) + " " + sdf.format(new Date()));
                context.startActivity(Intent.createChooser(i, App.getStr(R.string.share)));
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Rebuilds the sale as a verification-mode Trzba, signs it, and returns the bkp content, or an
     * empty string when the signing key cannot be initialised.
     */
    public static String makeSoapValidate(Eet e)
    {
        SoapEnvelope envelope = new SoapEnvelope();

        Trzba trzba = new Trzba();
        trzba.body = new Trzba.Body();
        // A true mode preference maps to 0 and false maps to 1.
        trzba.body.rezim = (PrefUtils.isEETRezim()) ? 0 : 1;
        trzba.body.dicPopl = e.getDic();
        trzba.body.idProvoz = PrefUtils.getEetProvozovna();
        trzba.body.idPokl = PrefUtils.getEetPokladna();
        trzba.body.poradCis = e.getcUctenky();
        trzba.body.datTrzby = e.getDateSended();
        // The delegating tax id is set only when the two configured ids differ, judged from
        // preferences and not from the record.
        if (!PrefUtils.getDIC().equals(PrefUtils.getDICPov())) {
            trzba.body.dicPoverujiciho = PrefUtils.getDICPov();
        }

        BigDecimal bz = BigDecimal.ZERO;

        // Each amount is copied in its own try, so a failing getter leaves only that field unset.
        try {
            trzba.body.celkTrzba = e.getTotal();
        }
        catch (Exception ignored) {}
        try {
            trzba.body.dan1 = e.getVat1();
        }
        catch (Exception ignored) {}
        try {
            trzba.body.dan2 = e.getVat2();
        }
        catch (Exception ignored) {}
        try {
            trzba.body.dan3 = e.getVat3();
        }
        catch (Exception ignored) {}
        try {
            trzba.body.zaklDan1 = e.getVat1base();
        }
        catch (Exception ignored) {}
        try {
            trzba.body.zaklDan2 = e.getVat2base();
        }
        catch (Exception ignored) {}
        try {
            trzba.body.zaklDan3 = e.getVat3base();
        }
        catch (Exception ignored) {}
        try {
            trzba.body.zaklNepodlDph = e.getVat0base();
        }
        catch (Exception ignored) {}
        trzba.header = new Trzba.Header();
        trzba.header.prvniZaslani = true;
        trzba.header.overeni = true;
        trzba.signature = new Trzba.Signature();
        e.setUUID(trzba.header.uuidZpravy);
        envelope.setBody(new Body(trzba));


        final TokenMaker tokenMaker = new TokenMaker();
        // The keystore is loaded from the configured path on every call, once per exported row.
        KeyStore pkcs12 = KeyStoreMaker.init(PrefUtils.getEetWay2(), PrefUtils.getEetPassword());

        try {
            tokenMaker.init(PrefUtils.getEetAlias(), pkcs12, PrefUtils.getEetPassword(), envelope.body.getTrzba().body.getPkpPlaintext());
        }
        catch (Exception ex) {
            Log.e("EetStats", "Token maker init failed", ex);
            return "";
        }

        // The returned envelope string is not used here; signing is what fills the signature whose
        // bkp is read below.
        envelope.singAndGetStringEnvelope(tokenMaker);

        String pkp = envelope.body.getTrzba().signature.pkp.content;

        return envelope.body.getTrzba().signature.bkp.content;
    }
}
