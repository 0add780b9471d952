package cz.pelraren.pexeso.core.Entity.EET;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The EET sale message ("Trzba"): header (message id, send time, first-send and verification
 * flags), body (taxpayer, shop, till, receipt number, sale time, amounts) and the security codes
 * (PKP signature and BKP hash) computed from the body.
 */
public class Trzba {

    public Header header;
    public Body body;
    public Signature signature;

    public Trzba() {
    }

    /** EET date-time form: yyyy-MM-dd'T'HH:mm:ssXXX. */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(date);
    }

    static String amount(Double value) {
        return value == null ? null : String.format(Locale.US, "%.2f", value);
    }

    static void attr(StringBuilder sb, String name, Object value) {
        if (value == null)
            return;
        sb.append(' ').append(name).append("=\"").append(escape(String.valueOf(value))).append('"');
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static class Header {
        public String uuidZpravy = UUID.randomUUID().toString();
        public String datOdesl = formatDate(new Date());
        public boolean prvniZaslani = true;
        public boolean overeni = false;

        public Header() {
        }

        public String toXml() {
            StringBuilder sb = new StringBuilder("<Hlavicka");
            attr(sb, "uuid_zpravy", uuidZpravy);
            attr(sb, "dat_odesl", datOdesl);
            attr(sb, "prvni_zaslani", prvniZaslani ? 1 : 0);
            attr(sb, "overeni", overeni ? 1 : 0);
            return sb.append("/>").toString();
        }
    }

    public static class Body {
        public String dicPopl;
        public String dicPoverujiciho;
        public String idProvoz;
        public String idPokl;
        public String poradCis;
        public String datTrzby = formatDate(new Date());
        public Double celkTrzba;
        public Double zaklNepodlDph;
        public Double zaklDan1;
        public Double dan1;
        public Double zaklDan2;
        public Double dan2;
        public Double zaklDan3;
        public Double dan3;
        public int rezim;

        public Body() {
        }

        /**
         * The text the PKP signs: DIČ|shop id|till id|receipt number|sale time|total.
         */
        public String getPkpPlaintext() {
            return nn(dicPopl) + "|" + nn(idProvoz) + "|" + nn(idPokl) + "|" + nn(poradCis) + "|" + nn(datTrzby)
                    + "|" + nn(amount(celkTrzba == null ? 0d : celkTrzba));
        }

        private static String nn(String s) {
            return s == null ? "" : s;
        }

        public String toXml() {
            StringBuilder sb = new StringBuilder("<Data");
            attr(sb, "dic_popl", dicPopl);
            attr(sb, "dic_poverujiciho", dicPoverujiciho);
            attr(sb, "id_provoz", idProvoz);
            attr(sb, "id_pokl", idPokl);
            attr(sb, "porad_cis", poradCis);
            attr(sb, "dat_trzby", datTrzby);
            attr(sb, "celk_trzba", amount(celkTrzba == null ? 0d : celkTrzba));
            attr(sb, "zakl_nepodl_dph", amount(zaklNepodlDph));
            attr(sb, "zakl_dan1", amount(zaklDan1));
            attr(sb, "dan1", amount(dan1));
            attr(sb, "zakl_dan2", amount(zaklDan2));
            attr(sb, "dan2", amount(dan2));
            attr(sb, "zakl_dan3", amount(zaklDan3));
            attr(sb, "dan3", amount(dan3));
            attr(sb, "rezim", rezim);
            return sb.append("/>").toString();
        }
    }

    public static class Signature {
        public Code pkp = new Code("RSA2048", "SHA256", "base64");
        public Code bkp = new Code(null, "SHA1", "base16");

        public Signature() {
        }

        public String toXml() {
            StringBuilder sb = new StringBuilder("<KontrolniKody>");
            sb.append(pkp.toXml("pkp")).append(bkp.toXml("bkp"));
            return sb.append("</KontrolniKody>").toString();
        }
    }

    public static class Code {
        public String content;
        public String cipher;
        public String digest;
        public String encoding;

        public Code(String cipher, String digest, String encoding) {
            this.cipher = cipher;
            this.digest = digest;
            this.encoding = encoding;
        }

        String toXml(String tag) {
            StringBuilder sb = new StringBuilder("<").append(tag);
            attr(sb, "cipher", cipher);
            attr(sb, "digest", digest);
            attr(sb, "encoding", encoding);
            sb.append('>').append(content == null ? "" : escape(content));
            return sb.append("</").append(tag).append('>').toString();
        }
    }

    public String toXml() {
        StringBuilder sb = new StringBuilder("<Trzba xmlns=\"http://fs.mfcr.cz/eet/schema/v3\">");
        if (header != null)
            sb.append(header.toXml());
        if (body != null)
            sb.append(body.toXml());
        if (signature != null)
            sb.append(signature.toXml());
        return sb.append("</Trzba>").toString();
    }
}
