package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The ARES business register extract (wwwinfo.mfcr.cz, darv_or.cgi) for the subjects this
 * stand-in holds. An IČO that fails the register's checksum, or one it does not hold, is answered
 * with the register's error element (D:E / D:ET), which the app's parser reads as "not found".
 */
public final class Ares implements StandInServer.Service {

    private static final String NS_ANSWER = "http://wwwinfo.mfcr.cz/ares/xml_doc/schemas/ares/ares_answer_or/v_1.0.3";
    private static final String NS_TYPES = "http://wwwinfo.mfcr.cz/ares/xml_doc/schemas/ares/ares_datatypes/v_1.0.3";

    /** Subjects by IČO: ico, name, street, quarter, houseNumber, orientationNumber, city, psc. */
    private final Map<String, Map<String, String>> mSubjects = new LinkedHashMap<>();

    @Override
    public synchronized boolean handle(Call call) throws IOException {
        if (!"/cgi-bin/ares/darv_or.cgi".equals(call.path())) {
            return false;
        }
        String ico = call.query("ico") == null ? "" : call.query("ico").trim();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<are:Ares_odpovedi xmlns:are=\"").append(NS_ANSWER).append("\" xmlns:D=\"").append(NS_TYPES)
                .append("\" odpoved_datum_cas=\"")
                .append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()))
                .append("\" odpoved_pocet=\"1\" odpoved_typ=\"Vypis_OR\" vystup_format=\"XML\">")
                .append("<are:Odpoved><D:PID>0</D:PID>");
        Map<String, String> subject = mSubjects.get(normalise(ico));
        if (!validIco(ico)) {
            xml.append("<D:E><D:EK>1</D:EK><D:ET>Chybné IČO ").append(escape(ico)).append("</D:ET></D:E>");
        } else if (subject == null) {
            xml.append("<D:E><D:EK>1</D:EK><D:ET>Subjekt s IČO ").append(escape(ico))
                    .append(" nebyl nalezen</D:ET></D:E>");
        } else {
            xml.append("<D:PZA>1</D:PZA><D:Vypis_OR><D:ZAU>")
                    .append(element("ICO", subject.get("ico")))
                    .append(element("OF", subject.get("name")))
                    .append("</D:ZAU><D:SI>")
                    .append(element("N", subject.get("city")))
                    .append(element("NCO", subject.get("quarter")))
                    .append(element("NU", subject.get("street")))
                    .append(element("CD", subject.get("houseNumber")))
                    .append(element("CO", subject.get("orientationNumber")))
                    .append(element("PSC", subject.get("psc")))
                    .append("</D:SI></D:Vypis_OR>");
        }
        xml.append("</are:Odpoved></are:Ares_odpovedi>\n");
        call.xml(200, xml.toString());
        return true;
    }

    private static String element(String name, String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        return "<D:" + name + ">" + escape(value) + "</D:" + name + ">";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String normalise(String ico) {
        String digits = ico.trim();
        while (digits.length() < 8 && digits.matches("\\d+")) {
            digits = "0" + digits;
        }
        return digits;
    }

    /** The IČO checksum: eight digits, weights 8..2, check digit (11 - sum mod 11) mod 10. */
    static boolean validIco(String ico) {
        String digits = normalise(ico == null ? "" : ico);
        if (!digits.matches("\\d{8}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 7; i++) {
            sum += (digits.charAt(i) - '0') * (8 - i);
        }
        int check = (11 - sum % 11) % 10;
        return check == digits.charAt(7) - '0';
    }

    // ------------------------------------------------------------------ for tests and the seed

    /** Puts a subject into the register; null parts are left out of the extract. */
    public synchronized void addSubject(String ico, String name, String street, String houseNumber,
                                        String orientationNumber, String city, String psc) {
        if (!validIco(ico)) {
            throw new IllegalArgumentException("IČO " + ico + " fails the checksum");
        }
        Map<String, String> subject = new LinkedHashMap<>();
        subject.put("ico", normalise(ico));
        subject.put("name", name);
        subject.put("street", street);
        subject.put("houseNumber", houseNumber);
        subject.put("orientationNumber", orientationNumber);
        subject.put("city", city);
        subject.put("psc", psc);
        mSubjects.put(normalise(ico), subject);
    }

    synchronized void seed(JsonArray subjects) {
        if (subjects == null) {
            return;
        }
        for (JsonElement element : subjects) {
            JsonObject s = element.getAsJsonObject();
            addSubject(get(s, "ico"), get(s, "name"), get(s, "street"), get(s, "houseNumber"),
                    get(s, "orientationNumber"), get(s, "city"), get(s, "psc"));
            String quarter = get(s, "quarter");
            if (quarter != null) {
                mSubjects.get(normalise(get(s, "ico"))).put("quarter", quarter);
            }
        }
    }

    private static String get(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
