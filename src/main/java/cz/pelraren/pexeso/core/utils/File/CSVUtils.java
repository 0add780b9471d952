package cz.pelraren.pexeso.core.utils.File;

import java.util.List;

import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_adresa;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_karta;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_telefon;

/**
 * CSV exports: ';'-separated, CRLF line ends, a header row first. A value holding the separator,
 * a quote or a line break is quoted, with its quotes doubled.
 */
public class CSVUtils {

    private static final String SEPARATOR = ";";
    private static final String EOL = "\r\n";

    private CSVUtils() {
    }

    /** The customers with their phones, addresses and cards ('|' between several). */
    public static String handleCustomersToCSV(List<Zakaznik> customers) {
        StringBuilder sb = new StringBuilder();
        row(sb, "id", "jmeno", "prijmeni", "email", "ic", "dic", "datum_narozeni", "datum_add", "datum_upd",
                "poznamka", "bonus", "kredit", "debet", "max_debet", "utraceno", "navstevy", "telefony", "adresy", "karty");
        if (customers == null)
            return sb.toString();
        for (Zakaznik listed : customers) {
            Zakaznik c = AppStorage.getZakaznik(listed.getId());
            if (c == null)
                c = listed;
            StringBuilder phones = new StringBuilder();
            if (c.getPhone_list() != null)
                for (Zakaznik_telefon phone : c.getPhone_list())
                    join(phones, phone.getTelefon());
            StringBuilder addresses = new StringBuilder();
            if (c.getAddress_list() != null)
                for (Zakaznik_adresa address : c.getAddress_list())
                    join(addresses, address.toStringForUser());
            StringBuilder cards = new StringBuilder();
            if (c.getCard_list() != null)
                for (Zakaznik_karta card : c.getCard_list())
                    join(cards, card.getCislo_karty());
            row(sb, String.valueOf(c.getId()), c.getJmeno(), c.getPrijmeni(), c.getEmail(), c.getIc(), c.getDic(),
                    c.getDatum_narozeni(), c.getDatum_add(), c.getDatum_upd(), c.getPoznamka(),
                    String.valueOf(c.getBonus()), String.valueOf(c.getKredit()), c.isDebet() ? "1" : "0",
                    String.valueOf(c.getMax_debet()), String.valueOf(c.getPaid()), String.valueOf(c.getVisites()),
                    phones.toString(), addresses.toString(), cards.toString());
        }
        return sb.toString();
    }

    private static void join(StringBuilder sb, String value) {
        if (value == null || value.isEmpty())
            return;
        if (sb.length() > 0)
            sb.append('|');
        sb.append(value);
    }

    private static void row(StringBuilder sb, String... values) {
        for (int i = 0; i < values.length; i++) {
            if (i > 0)
                sb.append(SEPARATOR);
            sb.append(escape(values[i]));
        }
        sb.append(EOL);
    }

    static String escape(String value) {
        if (value == null)
            return "";
        if (value.contains(SEPARATOR) || value.contains("\"") || value.contains("\n") || value.contains("\r"))
            return "\"" + value.replace("\"", "\"\"") + "\"";
        return value;
    }
}
