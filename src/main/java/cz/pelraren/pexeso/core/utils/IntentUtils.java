package cz.pelraren.pexeso.core.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Customers handed to the till by the customer app (or picked in the customer search): seven
 * parallel lists, one entry per customer at the same index, and the index of the active one.
 * Also the phone numbers of incoming delivery calls.
 */
public class IntentUtils {

    /** A customer is chosen for the current bill. */
    public static boolean active = false;
    /** Index of the active customer in the lists below. */
    public static int pos = 0;

    public static List<Integer> idzakaznik = new ArrayList<>();
    public static List<String> zakaznik_name = new ArrayList<>();
    public static List<String> zakaznik_note = new ArrayList<>();
    public static List<String> zakaznik_sale = new ArrayList<>();
    public static List<String> zakaznik_adress = new ArrayList<>();
    public static List<String> zakaznik_phone = new ArrayList<>();
    public static List<String> zakaznik_card = new ArrayList<>();

    /** Phone numbers of callers reported by the delivery service. */
    public static List<String> calls = new ArrayList<>();

    private IntentUtils() {
    }
}
