package cz.pelraren.pexeso.core.utils.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cz.pelraren.pexeso.core.client.mc.response.http.BillsResponse;
import cz.pelraren.pexeso.core.client.mc.response.http.GroupsResponse;
import cz.pelraren.pexeso.core.client.mc.response.http.PriceListResponse;
import cz.pelraren.pexeso.core.client.mc.response.http.SectionsResponse;
import cz.pelraren.pexeso.core.client.mc.response.http.UsersResponse;
import cz.pelraren.pexeso.core.client.mc.response.http.VatsResponse;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.bill.Section;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;

/**
 * Turns the MC server's responses into the entities the local database stores.
 * <p>
 * Every method returns null when the response, or the list in it, is missing: the sync methods
 * of AppStorage read null as "nothing received" and then leave the local rows alone, whereas an
 * empty list means "the server has none" and removes the local ones. Empty slots (JSON nulls)
 * in a list are dropped. The app type is left as the server sent it; AppStorage's createOrUpdate
 * fills in the current one where it is missing.
 */
public final class Converter {

    private Converter() {
    }

    /**
     * Open bills grouped by the section each one names, sections in the order of their first
     * bill, bills in the order received.
     */
    public static Map<Integer, List<Bill>> convertFrom(BillsResponse response) {
        if (response == null || response.getBills() == null) {
            return null;
        }
        Map<Integer, List<Bill>> bySection = new LinkedHashMap<>();
        for (Bill bill : response.getBills()) {
            if (bill == null) {
                continue;
            }
            List<Bill> bills = bySection.get(bill.getSectionID());
            if (bills == null) {
                bills = new ArrayList<>();
                bySection.put(bill.getSectionID(), bills);
            }
            bills.add(bill);
        }
        return bySection;
    }

    public static List<Group> convertFrom(GroupsResponse response) {
        return response == null ? null : withoutNulls(response.getGroups());
    }

    public static List<PriceListItem> convertFrom(PriceListResponse response) {
        return response == null ? null : withoutNulls(response.getPriceListItems());
    }

    public static List<Section> convertFrom(SectionsResponse response) {
        return response == null ? null : withoutNulls(response.getSections());
    }

    public static List<User> convertFrom(UsersResponse response) {
        return response == null ? null : withoutNulls(response.getUsers());
    }

    public static List<VAT> convertFrom(VatsResponse response) {
        return response == null ? null : withoutNulls(response.getVats());
    }

    /** A new list with the entries of the given one that are not null; null for null. */
    private static <T> List<T> withoutNulls(List<T> received) {
        if (received == null) {
            return null;
        }
        List<T> result = new ArrayList<>(received.size());
        for (T entity : received) {
            if (entity != null) {
                result.add(entity);
            }
        }
        return result;
    }
}
