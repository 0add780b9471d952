package cz.pelraren.pexeso.ui.activity.Customers;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_adresa;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_karta;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_telefon;
import cz.pelraren.pexeso.core.utils.IntentUtils;
import cz.pelraren.pexeso.ui.utils.ListScreenActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The customers: a searchable list; a tap chooses the customer for the current bill (in
 * IntentUtils; from the calculator, "for_calculator", the screen then returns RESULT_OK).
 * Opened for an incoming call it shows the caller ("incoming_phone", customer id) or offers to
 * create a customer with the caller's number ("incoming_phone_new").
 */
public class CustomersActivity extends ListScreenActivity {

    /** Number of the last incoming delivery call that has no customer yet. */
    public static String numberCallRozvoz;

    private String mFilter = "";
    private int mOnlyCustomerId = -1;

    @Override
    protected int getTitleRes() {
        return R.string.preferences_customers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOnlyCustomerId = getIntent().getIntExtra("incoming_phone", -1);

        EditText search = new EditText(this);
        search.setHint(R.string.search);
        search.setSingleLine(true);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mFilter = s.toString().trim();
                mOnlyCustomerId = -1;
                reload();
            }
        });
        addHeaderView(search);

        String newNumber = getIntent().getStringExtra("incoming_phone_new");
        if (savedInstanceState == null && newNumber != null && !newNumber.isEmpty()) {
            askNewCustomer(newNumber);
        }
    }

    @Override
    protected List<Row> loadRows() {
        List<Zakaznik> customers;
        if (mOnlyCustomerId >= 0) {
            customers = new ArrayList<>();
            Zakaznik one = AppStorage.getZakaznik(mOnlyCustomerId);
            if (one != null) {
                customers.add(one);
            }
        } else if (mFilter.isEmpty()) {
            customers = AppStorage.getZakaznikList();
        } else {
            customers = AppStorage.getZakaznikList(mFilter);
        }
        List<Row> rows = new ArrayList<>();
        if (customers != null) {
            for (Zakaznik customer : customers) {
                Zakaznik_telefon phone = AppStorage.getZakaznikTelefonFirst(customer.getId());
                String detail = phone != null && phone.getTelefon() != null ? phone.getTelefon() : "";
                if (customer.getEmail() != null && !customer.getEmail().isEmpty()) {
                    detail = detail.isEmpty() ? customer.getEmail() : detail + ", " + customer.getEmail();
                }
                rows.add(new Row(name(customer), detail, customer));
            }
        }
        return rows;
    }

    /**
     * Chooses the customer for the current bill.
     */
    @Override
    protected void onRowClick(Row row) {
        Zakaznik customer = (Zakaznik) row.item;
        Zakaznik_telefon phone = AppStorage.getZakaznikTelefonFirst(customer.getId());
        Zakaznik_adresa address = AppStorage.getZakaznikAdresaFirst(customer.getId());
        List<Zakaznik_karta> cards = AppStorage.getZakaznikCardList(customer.getId());

        IntentUtils.idzakaznik.add(customer.getId());
        IntentUtils.zakaznik_name.add(name(customer));
        IntentUtils.zakaznik_note.add(customer.getPoznamka() != null ? customer.getPoznamka() : "");
        IntentUtils.zakaznik_sale.add(cards != null && !cards.isEmpty() ? String.valueOf(cards.get(0).getDiscount()) : "0");
        IntentUtils.zakaznik_adress.add(address != null ? address(address) : "");
        IntentUtils.zakaznik_phone.add(phone != null && phone.getTelefon() != null ? phone.getTelefon() : "");
        IntentUtils.zakaznik_card.add(cards != null && !cards.isEmpty() && cards.get(0).getAktivace() != null ? cards.get(0).getAktivace() : "");
        IntentUtils.pos = IntentUtils.idzakaznik.size() - 1;
        IntentUtils.active = true;

        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Creates a customer for the number of an incoming call, under the name the user types.
     */
    private void askNewCustomer(final String number) {
        new MaterialDialog.Builder(this)
                .title(R.string.create_customer)
                .content(number)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                .input(getString(R.string.name), "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        Zakaznik customer = new Zakaznik();
                        String[] parts = input.toString().trim().split("\\s+", 2);
                        customer.setJmeno(parts[0]);
                        customer.setPrijmeni(parts.length > 1 ? parts[1] : "");
                        customer = AppStorage.createZakaznik(customer);
                        if (customer != null) {
                            Zakaznik_telefon phone = new Zakaznik_telefon();
                            phone.setZakaznik_id(customer.getId());
                            phone.setTelefon(number);
                            phone.setHlavni(true);
                            AppStorage.createZakaznikTelefon(phone);
                            numberCallRozvoz = null;
                            mOnlyCustomerId = customer.getId();
                        }
                        reload();
                    }
                })
                .negativeText(R.string.cancel)
                .show();
    }

    private static String name(Zakaznik customer) {
        String first = customer.getJmeno() != null ? customer.getJmeno() : "";
        String last = customer.getPrijmeni() != null ? customer.getPrijmeni() : "";
        return (first + " " + last).trim();
    }

    private static String address(Zakaznik_adresa address) {
        StringBuilder text = new StringBuilder();
        if (address.getUlice() != null) {
            text.append(address.getUlice());
        }
        if (address.getCp() != null && !address.getCp().isEmpty()) {
            text.append(' ').append(address.getCp());
        }
        if (address.getObec() != null && !address.getObec().isEmpty()) {
            text.append(", ").append(address.getObec());
        }
        return text.toString().trim();
    }
}
