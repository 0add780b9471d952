package cz.pelraren.pexeso.core.utils.Customers;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_adresa;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_karta;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_telefon;

/**
 * The customer service of the till: customers as flat string lists, the form the customer search
 * bar and the card reader use. A customer record is seven strings: id, name, note, discount (the
 * valid card's percent), main address, main phone and card number; "nullik" as the first string
 * means no customer was found.
 */
public class CustomersUtils {

    public static final String NOT_FOUND = "nullik";

    public CustomersUtils() {
    }

    /** Four strings per customer: name, phone, id, card number. */
    public List<String> getCustomers() throws RemoteException {
        List<String> out = new ArrayList<>();
        List<Zakaznik> customers = AppStorage.getZakaznikList();
        if (customers == null)
            return out;
        for (Zakaznik customer : customers) {
            Zakaznik full = AppStorage.getZakaznik(customer.getId());
            if (full == null)
                full = customer;
            out.add(nameOf(full));
            out.add(phoneOf(full));
            out.add(String.valueOf(full.getId()));
            Zakaznik_karta card = cardOf(full);
            out.add(card == null ? "" : nz(card.getCislo_karty()));
        }
        return out;
    }

    /** The seven strings of the customer with that id, or a list starting with "nullik". */
    public List<String> getCustomerById(String id) throws RemoteException {
        int customerId;
        try {
            customerId = Integer.parseInt(id.trim());
        } catch (Exception e) {
            return notFound();
        }
        Zakaznik customer = AppStorage.getZakaznik(customerId);
        if (customer == null)
            return notFound();
        List<String> out = new ArrayList<>();
        Zakaznik_karta card = cardOf(customer);
        out.add(String.valueOf(customer.getId()));
        out.add(nameOf(customer));
        out.add(nz(customer.getPoznamka()));
        out.add(card == null ? "0" : String.valueOf(card.getDiscount()));
        out.add(addressOf(customer));
        out.add(phoneOf(customer));
        out.add(card == null ? "" : nz(card.getCislo_karty()));
        return out;
    }

    /** The seven strings of the owner of a valid card with that number, or "nullik". */
    public List<String> getCustomersByCard(String cardNumber) throws RemoteException {
        if (cardNumber == null || cardNumber.trim().isEmpty())
            return notFound();
        List<Zakaznik_karta> cards = AppStorage.getZakaznikCard(cardNumber.trim());
        if (cards == null || cards.isEmpty())
            return notFound();
        return getCustomerById(String.valueOf(cards.get(0).getZakaznik_id()));
    }

    private static List<String> notFound() {
        List<String> out = new ArrayList<>();
        out.add(NOT_FOUND);
        return out;
    }

    private static String nameOf(Zakaznik customer) {
        return (nz(customer.getJmeno()) + " " + nz(customer.getPrijmeni())).trim();
    }

    private static String phoneOf(Zakaznik customer) {
        List<Zakaznik_telefon> phones = customer.getPhone_list();
        if (phones == null || phones.isEmpty())
            return "";
        for (Zakaznik_telefon phone : phones)
            if (phone.getHlavni())
                return nz(phone.getTelefon());
        return nz(phones.get(0).getTelefon());
    }

    private static String addressOf(Zakaznik customer) {
        List<Zakaznik_adresa> addresses = customer.getAddress_list();
        if (addresses == null || addresses.isEmpty())
            return "";
        for (Zakaznik_adresa address : addresses)
            if (address.getHlavni())
                return nz(address.toStringForUser());
        return nz(addresses.get(0).toStringForUser());
    }

    private static Zakaznik_karta cardOf(Zakaznik customer) {
        List<Zakaznik_karta> cards = customer.getCard_list();
        if (cards == null)
            return null;
        for (Zakaznik_karta card : cards)
            if (card.getPlatna())
                return card;
        return null;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
