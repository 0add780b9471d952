/*
 * Runs a point-of-sale calculator screen: the user types an amount or a short expression and
 * assigns it to a VAT rate. Each assignment becomes a stored line of the open bill and is added to
 * a running total. The bill can then be paid by cash, card, meal tickets or against a customer,
 * saved, printed and reset for the next bill. The open bill, its line list, the running sum and
 * the shared text views are static fields, so static entry points such as addItem, finnishPayment
 * and finnishPaymentCard reach the same bill as the instance methods. The entry string is edited
 * by addNumber, addPoint, addChar and deleteLastChar, parsed in vatSelected, and totals flow
 * through setTotalSum to both the display and the bill. Payment choices arrive through the
 * CalculatorPayDialog listener methods, branch into e-mail, customer or terminal dialogs, and end
 * in saveEverythink, which stores everything before printing or calling finnishPayment.
 */
package cz.pelraren.pexeso.ui.fragment.screen;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.Entity.Ipos.IposItem;
import cz.pelraren.pexeso.core.Entity.Ipos.IposTotal;
import cz.pelraren.pexeso.core.Entity.Ipos.ItemIpos;
import cz.pelraren.pexeso.core.Entity.Ipos.Total;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.PaymentMethod;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBill;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBillItems;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorMacro;
import cz.pelraren.pexeso.core.database.entity.Customers.Item;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik;
import cz.pelraren.pexeso.core.database.entity.Stats.BillPrinted;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.print.PaymentTerminal.Varifone;
import cz.pelraren.pexeso.core.print.PaymentTerminal.sumup.SumUp;
import cz.pelraren.pexeso.core.print.PaymentTerminal.sumup.SumUpLoginListener;
import cz.pelraren.pexeso.core.print.Printer;
import cz.pelraren.pexeso.core.print.display.CustomDisplay;
import cz.pelraren.pexeso.core.print.display.CustomerDispleyUtils;
import cz.pelraren.pexeso.core.print.display.IPOS;
import cz.pelraren.pexeso.core.print.service.BluetoothPrinterService;
import cz.pelraren.pexeso.core.print.service.PrinterFactory;
import cz.pelraren.pexeso.core.print.service.PrinterService;
import cz.pelraren.pexeso.core.utils.IntentUtils;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.mPOS.mPOSValuest;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.CalculatorActivity;
import cz.pelraren.pexeso.ui.activity.Customers.CustomersActivity;
import cz.pelraren.pexeso.ui.adapter.CalculatorPagerAdapter;
import cz.pelraren.pexeso.ui.fragment.LeftPaneFragment;
import cz.pelraren.pexeso.ui.fragment.dialog.CalculatorPayDialog;
import cz.pelraren.pexeso.ui.view.color.ColorPalette;
import cz.pelraren.pexeso.core.repo.VatManagerWrapper;
import cz.pelraren.shared.repo.Preferences;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the CalculatorPayDialog listener, so each payment button of that dialog lands in one of
 * the on...Click methods below.
 */
public class CalculatorFragment extends Fragment implements CalculatorPayDialog.CalculatorPayDialogListener {

    /**
     * True while the sum is switched to minus (tap on the sum): scanned items then go in as
     * storno lines.
     */
    public static boolean stornoActive = false;

    /**
     * Set by CalculatorFragment_MembersInjector.
     */
    public Preferences preferences;

    private static CalculatorFragment cf;

    /**
     * Read and written from outside this class; onCreateView shows a non-null value once and then
     * clears it.
     */
    public static String getsSaveSum() {
        return sSaveSum;
    }

    public static void setsSaveSum(String sSaveSum) {
        CalculatorFragment.sSaveSum = sSaveSum;
    }

    /**
     * Shared entry field holding the expression typed so far, such as "200x10%" or "-5"; it is
     * static so the static helpers and callbacks can read or clear it.
     */
    private static AppCompatTextView sum;

    /**
     * Running total of all lines of the open bill; only setTotalSum, setTotalSumSaveless and the
     * resets in finnishPayment and the storno and discount rebuilds change it.
     */
    private static BigDecimal sSum = BigDecimal.ZERO;

    /**
     * Empty-entry marker that print compares against; an entry equal to it means no amount is
     * waiting for a VAT rate.
     */
    private static String DEFAULT_SUM = "";

    /**
     * totalSum shows sSum formatted for the selected currency, and currency shows that currency's
     * symbol.
     */
    private static AppCompatTextView totalSum;
    private static AppCompatTextView currency;

    /**
     * Entry text kept across view recreation; onSaveInstanceState sets it, and onCreateView shows
     * it and resets it to null.
     */
    private static String sSaveSum = null;
    /**
     * The open bill, replaced by a fresh stored bill in onViewCreated and after each finished
     * payment; every new line is tied to its id.
     */
    private static CalculatorBill bill;
    /**
     * The line most recently created in vatSelected; the customer-display update after its try
     * block reads this field.
     */
    private static CalculatorBillItems billItems;

    /**
     * Root view of the fragment: it anchors the snackbars and is the view searched by findViewById
     * in setSpinner, setCalView and addNumber.
     */
    private static View viewForSnackBar;

    /**
     * Lines of the open bill in entry order. It is replaced by a reload from storage after storno
     * or discount and by an empty list in finnishPayment, so a reference held elsewhere can go
     * stale.
     */
    private static List<CalculatorBillItems> listBillItems = new ArrayList<>();

    /**
     * Pay dialog opened by print; kept so the meal-ticket flow can update the sum it shows as
     * remaining.
     */
    private static CalculatorPayDialog calculatorPayDialog;

    /**
     * One-shot note from noteAdd, used by the next vatSelected call that passes an empty note and
     * then cleared.
     */
    private static String billItemsNote = null;

    /**
     * Returns the live open bill itself, so changes made by the caller are part of what
     * saveEverythink stores.
     */
    public static CalculatorBill getBill() {
        return bill;
    }

    /**
     * Currency picker; positions 0, 1 and 2 map to the main, second and third currency configured
     * in preferences.
     */
    public AppCompatSpinner currencySpinner;

    /**
     * categories holds the currency symbols shown in the spinner, and carencies holds the matching
     * Currency objects in the same order.
     */
    private List<String> categories;
    private List<Currency> carencies;

    private static AdapterView.OnItemSelectedListener OnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> view_, View view, int position, long id) {

            String showCencyl = "0";
            App.logToFileTom("Vybrána položka");
            if (position == 1) {
                App.logToFileTom("Vybrána položka");
                totalSum.setText(BillingUtils.convertWithoutRoundingBase(sSum,1));
                showCencyl = BillingUtils.convertWithoutRoundingBase(BigDecimal.ZERO, 1);
                CalculatorActivity.setHelpCurrency(position);
                bill.setOtherCurrency(true);
                bill.setOtherCurrencyType(1);
            } else if (position == 2) {
                App.logToFileTom("Vybrána položka");
                totalSum.setText(BillingUtils.convertWithoutRoundingBase(sSum, 2));
                showCencyl = BillingUtils.convertWithoutRoundingBase(BigDecimal.ZERO, 2);
                CalculatorActivity.setHelpCurrency(position);
                bill.setOtherCurrency(true);
                bill.setOtherCurrencyType(2);
            } else {
                App.logToFileTom("CZ položka");
                totalSum.setText(BillingUtils.convertWithoutRoundingBase(sSum,0));
                App.logToFileTom("Nastavena sumarizace");
                showCencyl = BillingUtils.convertWithoutRoundingBase(BigDecimal.ZERO,0);
                App.logToFileTom("Nula");
                CalculatorActivity.setHelpCurrency(0);
                App.logToFileTom("Nastavena cizi měna");
                bill.setOtherCurrency(false);
                bill.setOtherCurrencyType(0);
                App.logToFileTom("Nastavena cizi měna v účtu");
            }
            String na = showCencyl.replace("0", "");
            App.logToFileTom("Odebrána nula");
            showCencyl = na.replace(".", " ");
            App.logToFileTom("Odebrána tečka");
            showCencyl = showCencyl.replace(",", " ");
            App.logToFileTom("Odebrána nula");
            currency.setText(showCencyl);

            App.logToFileTom("Nastavena měna pro aktuální položku");
            App.logToFileTom("Konec");
        }

        @Override
        public void onNothingSelected(AdapterView<?> view_) {
            App.logToFileTom("Nic nevybráno");
        }
    };

    /**
     * Pager holding the keypad page and the quick-items page, in the order chosen in onCreateView.
     */
    private static ViewPager pager;

    /**
     * Payment method chosen before the customer picker is opened; setEmailFromCustomers saves the
     * bill with it when the picker returns.
     */
    private static PaymentMethod method = null;

    /**
     * Builds the screen: trims the stored VAT rates, sets up the two-page pager and the
     * extra-tools buttons, binds the shared text views, restores a saved entry and fills the
     * currency spinner; onViewCreated then creates the bill.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_calculator_new, container, false);
        cf = this;

        // Only the first four stored VAT rates are kept, and any rate at index 4 or higher is
        // deleted each time the view is built; with six rates, the fifth and sixth are removed.
        List<VAT> vats = AppStorage.VATHandler.getAll();
        if (vats != null) {
            for (int i = 0; i < vats.size(); i++) {
                if (i > 3) {
                    AppStorage.VATHandler.delete(vats.get(i));
                }
            }
        }

        final List<Fragment> fragmentList = new ArrayList<Fragment>();
        // The items-first preference decides which page comes first; the add/subtract button below
        // repeats the same check to find the keypad fragment.
        if (PrefUtils.isShowItemsFirst()) {
            fragmentList.add(new CalculatorMacroFragment());
            fragmentList.add(new CalculatorCalFragment());
        } else {
            fragmentList.add(new CalculatorCalFragment());
            fragmentList.add(new CalculatorMacroFragment());
        }

        pager = (ViewPager) v.findViewById(R.id.pager);
        // Uses the activity's fragment manager and a page count of 2 for the two fragments listed
        // above.
        CalculatorPagerAdapter mPagerAdapter = new CalculatorPagerAdapter(((CalculatorActivity) CalculatorActivity.getContext()).getSupportFragmentManager(),
                2, fragmentList);
        pager.setAdapter(mPagerAdapter);

        extraShow = (ImageView) v.findViewById(R.id.extra_show);
        extraAddSub = (ImageView) v.findViewById(R.id.extra_add_subtract);
        extraItems = (ImageView) v.findViewById(R.id.extra_items);
        extraNote = (ImageView) v.findViewById(R.id.extra_note);

        // The visibility of the add/subtract button stands for the whole extra-tools group, so one
        // tap shows all three buttons or hides all three.
        extraShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (extraAddSub.getVisibility() == View.VISIBLE) {
                    toggleExtraTools(false);
                } else {
                    toggleExtraTools(true);
                }
            }
        });

        // Each extra tool closes the tool group after it acts, so the tools do not stay open after
        // a choice.
        extraNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noteAdd();
                toggleExtraTools(false);
            }
        });

        // The keypad fragment sits at index 1 when items come first and at index 0 otherwise,
        // which matches the list order built above.
        extraAddSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PrefUtils.isShowItemsFirst()) {
                    ((CalculatorCalFragment)fragmentList.get(1)).addSubstract();
                } else {
                    ((CalculatorCalFragment)fragmentList.get(0)).addSubstract();
                }
                toggleExtraTools(false);
            }
        });

        extraItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                move();
                toggleExtraTools(false);
            }
        });

        // Fetched here and fetched again in setSpinner, which looks it up once more from
        // viewForSnackBar.
        currencySpinner = (AppCompatSpinner) v.findViewById(R.id.currency_spinner);

        totalSum = (AppCompatTextView) v.findViewById(R.id.total_sum);
        sum = (AppCompatTextView) v.findViewById(R.id.calculator);
        currency = (AppCompatTextView) v.findViewById(R.id.currency_shower);

        // A saved entry is shown once and then cleared, so a later rebuild does not restore it a
        // second time.
        if (sSaveSum != null) {
            sum.setText(sSaveSum);
            sSaveSum = null;
        }

        // Must be set before setSpinner runs, because setSpinner searches this view for the
        // spinner.
        viewForSnackBar = v;

        setSpinner();

        return v;
    }

    AppCompatImageButton del;

    AppCompatTextView sum2, get, ret;

    AppCompatButton jedna, dva, tri, ctyri, pet, sest, sedm, osm, devet, nula, tecka;

    /**
     * Shows or hides the add/subtract, items and note buttons together; the extraShow toggle
     * itself stays visible.
     */
    void toggleExtraTools(boolean show) {
        if (show) {
            extraAddSub.setVisibility(View.VISIBLE);
            extraItems.setVisibility(View.VISIBLE);
            extraNote.setVisibility(View.VISIBLE);
        } else {
            extraAddSub.setVisibility(View.GONE);
            extraItems.setVisibility(View.GONE);
            extraNote.setVisibility(View.GONE);
        }
    }

    /**
     * Whether the card flow should ask for an e-mail after the terminal succeeds;
     * processCardPayment sets it and finnishPaymentCard reads it.
     */
    private static boolean sEmail = false;

    /**
     * Fills the currency spinner with the three configured currencies, shows the main currency's
     * symbol, tints the spinner background for the theme and selects the main currency.
     */
    private void setSpinner() {

        currencySpinner = null;
        currencySpinner = (AppCompatSpinner) viewForSnackBar.findViewById(R.id.currency_spinner);
        // The symbol is derived from a formatted zero. Every 0 is removed and dots and commas
        // become spaces, so only the symbol and spaces remain; a value such as "0,00 €" becomes "
        // €".
        String showCencyl = BillingUtils.convertWithoutRoundingBase(BigDecimal.ZERO);

        showCencyl = showCencyl.replace("0", "").replace(".", " ").replace(",", " ");
        currency.setText(showCencyl);

        categories = new ArrayList<String>();
        carencies = new ArrayList<Currency>();
        // Each currency is built from a language and country pair in preferences;
        // Currency.getInstance throws IllegalArgumentException for an unsupported country code.
        Currency mainCurency = Currency.getInstance(new Locale(PrefUtils.getMainCurrencyLanguage(), PrefUtils.getCountry()));
        Currency secundCurency = Currency.getInstance(new Locale(PrefUtils.getOtherCurrencyLanguage(), PrefUtils.getOtherCountry()));
        Currency thirdCurency = Currency.getInstance(new Locale(PrefUtils.getOtherCurrencyLanguageThird(), PrefUtils.getOtherCountryThird()));

        carencies.add(mainCurency);
        carencies.add(secundCurency);
        carencies.add(thirdCurency);

        // The spinner shows getSymbol() of each currency, and that symbol depends on the device's
        // default locale.
        categories.add(mainCurency.getSymbol());
        categories.add(secundCurency.getSymbol());
        categories.add(thirdCurency.getSymbol());

        int spinner_layout = 0;

        // Theme 5 switches the spinner row, the drop-down and the tint to the lady_ resources;
        // every other theme value uses the default ones.
        if (PrefUtils.getTheme() != 5) {
            spinner_layout = R.layout.spinner_text;
        } else {
            spinner_layout = R.layout.spinner_lady_text;
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(CalculatorActivity.getContext(), spinner_layout, categories);

        if (PrefUtils.getTheme() != 5) {
            dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        } else {
            dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_lady_item);
        }

        currencySpinner.setAdapter(dataAdapter);
            // Each selection redraws the total in the chosen currency, records the choice in
            // CalculatorActivity and on the bill, and updates the symbol; an unknown position
            // returns before anything changes.
            currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    App.logToFileTom("Vybrána položka");
                    String showCencyl = "0";
                    // Positions 1 and 2 mark the bill as other-currency with that type;
                    // saveEverythink later uses the type to pick the rounding settings.
                    if (position == 1) {
                        App.logToFileTom("Vybrána položka");
                        totalSum.setText(BillingUtils.convertWithoutRoundingBase(sSum,1));
                        showCencyl = BillingUtils.convertWithoutRoundingBase(BigDecimal.ZERO, 1);
                        CalculatorActivity.setHelpCurrency(1);
                        bill.setOtherCurrency(true);
                        bill.setOtherCurrencyType(1);
                    } else if (position == 2) {
                        App.logToFileTom("Vybrána položka");
                        totalSum.setText(BillingUtils.convertWithoutRoundingBase(sSum, 2));
                        showCencyl = BillingUtils.convertWithoutRoundingBase(BigDecimal.ZERO, 2);
                        CalculatorActivity.setHelpCurrency(2);
                        bill.setOtherCurrency(true);
                        bill.setOtherCurrencyType(2);
                    } else if (position == 0) {
                        App.logToFileTom("CZ položka");
                        totalSum.setText(BillingUtils.convertWithoutRoundingBase(sSum,0));
                        App.logToFileTom("Nastavena sumarizace");
                        showCencyl = BillingUtils.convertWithoutRoundingBase(BigDecimal.ZERO,0);
                        App.logToFileTom("Nula");
                        CalculatorActivity.setHelpCurrency(0);
                        App.logToFileTom("Nastavena cizi měna");
                        bill.setOtherCurrency(false);
                        bill.setOtherCurrencyType(0);
                        App.logToFileTom("Nastavena cizi měna v účtu");
                    } else {
                        return;
                    }


                    // Same symbol derivation as at the top of setSpinner, applied to zero
                    // formatted in the selected currency.
                    String na = showCencyl.replace("0", "");
                    App.logToFileTom("Odebrána nula");
                    showCencyl = na.replace(".", " ");
                    App.logToFileTom("Odebrána tečka");
                    showCencyl = showCencyl.replace(",", " ");
                    App.logToFileTom("Odebrána nula");
                    currency.setText(showCencyl);

                    App.logToFileTom("Nastavena měna pro aktuální položku");
                    App.logToFileTom("Konec");
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    App.logToFileTom("Nic nevybráno");
                }
            });

        // Builds a new drawable from the background's constant state and applies the color filter
        // to that instance, which is then set as the spinner background.
        Drawable background = currencySpinner.getBackground().getConstantState().newDrawable();

        if (PrefUtils.getTheme() != 5) {
            background.setColorFilter(App.getContext().getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        } else {
            background.setColorFilter(App.getContext().getResources().getColor(R.color.lady_vat2), PorterDuff.Mode.SRC_ATOP);
        }

        // setBackground exists from API 16 on; older devices use setBackgroundDrawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            currencySpinner.setBackground(background);
        } else {
            currencySpinner.setBackgroundDrawable(background);
        }

        // Selecting position 0 makes the listener reset the bill to the main currency when it
        // fires.
        currencySpinner.setSelection(0);
    }

    /**
     * Opens a new bill for the logged-in user and stores it at once, so lines added later can take
     * its id; this replaces any bill left over from an earlier view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bill = new CalculatorBill();
        bill.setUserCreatedID(PrefUtils.getLoggedUserId());
        AppStorage.CalculatorHandler.createOrUpdateBill(bill);
        setCalView();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Applies the theme-5 text colors and makes a tap on the entry toggle storno; called from
     * onViewCreated and again on every onResume.
     */
    private void setCalView() {

        if (PrefUtils.getTheme() == 5) {

            totalSum.setTextColor(App.getColors(R.color.lady_vat2));
            currency.setTextColor(App.getColors(R.color.lady_vat2));
            sum.setTextColor(App.getColors(R.color.lady_vat2));
            ((TextView)viewForSnackBar.findViewById(R.id.textView4)).setTextColor(App.getColors(R.color.lady_vat2));
            ((TextView)viewForSnackBar.findViewById(R.id.textView6)).setTextColor(App.getColors(R.color.lady_vat2));

        }

        sum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeItNegative();
            }
        });
    }

    /**
     * Switches the pager between the keypad and the quick items.
     */
    private void move() {
        // Switches only when the adapter has at least two pages; page 0 goes to page 1 and any
        // other page goes to page 0, with animation.
        if (pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 1)
            pager.setCurrentItem(pager.getCurrentItem() == 0 ? 1 : 0, true);
    }

    /**
     * Toggles storno by adding or removing a leading minus. Removal strips every minus in the
     * entry, so "-5" becomes "5" and stornoActive becomes false.
     */
    private void makeItNegative() {
        String sum1 = sum.getText().toString().trim();
        if (sum1.contains("-")) {
            sum1 = sum1.replace("-", "");
            sum.setText(sum1);
            stornoActive = false;
        } else {
            sum.setText("-" + sum1);
            stornoActive = true;
        }
    }

    /**
     * Passes an empty note so that a pending note from noteAdd still applies.
     */
    public void vatSelected(int vatId) {
        vatSelected(vatId, "");
    }

    ImageView extraShow, extraAddSub, extraItems, extraNote;

    /**
     * Asks for a note, prefilled from preferences and allowed to be empty; the trimmed text waits
     * in billItemsNote for the next line.
     */
    public void noteAdd() {
        new MaterialDialog.Builder(CalculatorActivity.getContext()).title(R.string.note).positiveText(R.string.ok)
                .negativeText(R.string.cancel).input("", PrefUtils.getNoteCalculator(), true, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input) {
                billItemsNote = input.toString().trim();
            }
        }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Turns the entry into one bill line under vatId. The entry is parsed into an amount, added to
     * the running total, stored as a line of the open bill and sent to the customer display. An
     * empty entry or "0" only shows a snackbar.
     */
    public void vatSelected(int vatId, String note) {
        String str = sum.getText().toString().trim();

        if (str.isEmpty() || str.equals("0")) {
            CalculatorActivity.makeSnackBar(viewForSnackBar, R.string.no_value);
            return;
        }

        BigDecimal d = BigDecimal.ZERO;
        int negative = 0;

        BigDecimal sum2 = BigDecimal.ZERO;

        BigDecimal total = BigDecimal.ZERO;

        // A leading minus, set by the storno toggle, is remembered and removed so the rest parses
        // as positive; a leading plus or x is simply dropped. For example, "-12+3" becomes "12+3"
        // with negative set, which gives 15 and then -15.
        if (str.startsWith("-")) {
            str = str.substring(1, str.length());
            negative = 1;
        } else {
            if (str.startsWith("+") || str.startsWith("x")) {
                str = str.substring(1, str.length());
            }
        }

        // Percentage form built by addChar: "200x10%" becomes "200x10" and gives 200 × 10 / 100 =
        // 20; with no second operand, as in "200x%", only the first number counts.
        if (str.contains("x") && str.contains("%")) {
            str = str.replace("%", "");
            String[] splitStr = str.split("x");
            if (splitStr.length != 2) {
                total = new BigDecimal(splitStr[0]);
            } else {
                total = new BigDecimal(splitStr[0]).multiply(new BigDecimal(splitStr[1]).divide(new BigDecimal("100")));
            }
        } else if (str.contains("x")) {
            String[] splitStr = str.split("x");
            if (splitStr.length != 2) {
                total = new BigDecimal(splitStr[0]);
            } else {
                total = new BigDecimal(splitStr[0]).multiply(new BigDecimal(splitStr[1]));
            }
        } else if (str.contains("+") && str.contains("-")) {
            String[] strs = str.replace("+", "rtkekdnawjfnwkja").split("rtkekdnawjfnwkja");
            for (String str2 : strs) {
                String[] strs2 = str2.replace("-", "rtkekdnawjfnwkjadd").split("rtkekdnawjfnwkjadd");
                if (strs2.length == 0) {
                    total = total.add(new BigDecimal(str2));
                } else {
                    for (int i = 0; i < strs2.length; i++) {
                        if (i == 0) {
                            total = total.add(new BigDecimal(strs2[i]));
                        } else {
                            total = total.subtract(new BigDecimal(strs2[i]));
                        }
                    }
                }
            }
        } else if (str.contains("+")) {
            String[] strs = str.replace("+", "rtkekdnawjfnwkja").split("rtkekdnawjfnwkja");
            for (String str2 : strs) {
                total = total.add(new BigDecimal(str2));
            }
        } else if (str.contains("-")) {
            String[] strs2 = str.replace("-", "rtkekdnawjfnwkja").split("rtkekdnawjfnwkja");
            for (int i = 0; i < strs2.length; i++) {
                if (i == 0) {
                    total = new BigDecimal(strs2[i]);
                } else {
                    total = total.subtract(new BigDecimal(strs2[i]));
                }
            }
        } else {
            // A plain number; if it does not parse, total stays zero and a zero line is still
            // stored below.
            try {
                total = new BigDecimal(str);
            } catch (Exception e) {
            }
        }

        try {
            // Storno is applied after evaluation, so "-3x4" stores -12.
            if (negative != 0) {
                total = total.negate();
            }

            // The running total grows before the line is stored, in the currency currently chosen
            // in CalculatorActivity.
            setTotalSum(total, CalculatorActivity.getHelpCurrency());

            // An explicit note wins over the pending one, and billItemsNote is cleared here so it
            // applies to one line at most.
            if (billItemsNote != null && note.equals("")) {
                note = billItemsNote;
            }

            billItemsNote = null;

            // Each line records the raw entry text, the VAT id, the signed amount and the open
            // bill's id; the item id of -1 is the value saveEverythink compares against customer
            // items' pli_id.
            billItems = new CalculatorBillItems();
            billItems.setItem(sum.getText().toString().trim());
            billItems.setIdVat(vatId);
            billItems.setTotal(total);
            billItems.setIdBill(bill.getId());
            billItems.setStorno(false);
            billItems.setNote(note);
            billItems.setIdItem(-1);
            AppStorage.CalculatorHandler.createOrUpdateBillItem(billItems);
            listBillItems.add(billItems);
        } catch (Exception e) {

        }
        // The entry is cleared even when storing the line failed.
        sum.setText("");

        // IPOS displays receive a templated item with this line's note, price and the subtotal
        // from sSaveSum; other displays get the amount alone.
        if (PrefUtils.isCustumDisplay()) {
            CustomerDispleyUtils utils = new CustomerDispleyUtils();
            CustomDisplay customDisplay = utils.resolveType();
            if (customDisplay instanceof IPOS) {
                IposItem item = new IposItem();
                item.setTemplate("pexesoItem");

                ItemIpos data = new ItemIpos();

                data.setAmount("1");
                data.setName(billItems.getNote());
                data.setPrice(BillingUtils.convert2(billItems.getTotal()));
                data.setSubtotal(BillingUtils.convert2(sSaveSum));
                data.setTable("PEXESO");
                item.setData(data);

                customDisplay.showSmart("", item);
            } else {
                customDisplay.show("", BillingUtils.convert2(total));
            }
        }
    }

    /**
     * Adds a ready-made line to the open bill: it grows the total, stores the line and updates the
     * customer display. Unlike vatSelected, it does not read or clear the entry field.
     */
    public static void addItem(CalculatorBillItems i) {
        setTotalSum(i.getTotal(), CalculatorActivity.getHelpCurrency());
        AppStorage.CalculatorHandler.createOrUpdateBillItem(i);
        listBillItems.add(i);

        if (PrefUtils.isCustumDisplay()) {
            CustomerDispleyUtils utils = new CustomerDispleyUtils();
            CustomDisplay customDisplay = utils.resolveType();
            if (customDisplay instanceof IPOS) {
                IposItem item = new IposItem();
                item.setTemplate("pexesoItem");

                ItemIpos data = new ItemIpos();

                data.setAmount("1");
                data.setName(i.getNote());
                data.setPrice(BillingUtils.convert2(i.getTotal()));
                data.setSubtotal(BillingUtils.convert2(sSaveSum));
                data.setTable("PEXESO");
                item.setData(data);

                customDisplay.showSmart("", item);
            } else {
                customDisplay.show(i.getNote(), BillingUtils.convert2(i.getTotal()));
            }
        }
    }

    /**
     * Adds to the running total and redraws it without writing to the bill; finnishPayment uses it
     * to show zero.
     */
    public static void setTotalSumSaveless(BigDecimal total, int cur) {
        sSum = sSum.add(total);
        BigDecimal s = sSum;
        totalSum.setText(BillingUtils.convertWithoutRoundingBase(s,cur));
    }

    /**
     * Adds total to sSum, copies the new sum onto the bill and shows it in currency cur (0 main, 1
     * second, 2 third). Callers that rebuild the total set sSum to zero first and call this once
     * per line, so lines of 10 and -3 end at 7.
     */
    public static void setTotalSum(BigDecimal total, int cur) {
        sSum = sSum.add(total);
        bill.setTotalSum(sSum);
        BigDecimal s = sSum;
        totalSum.setText(BillingUtils.convertWithoutRoundingBase(s,cur));
    }

    private static MaterialDialog sFragmentik;

    /**
     * Opens the pay dialog for the open bill after checking that no entry is pending and that the
     * bill has a total; it runs on the UI thread and also shows the total on the customer display.
     */
    public void print() {
        ((CalculatorActivity) CalculatorActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String str = sum.getText().toString().trim();

                // An empty entry and no total means nothing has been assigned yet.
                // BigDecimal.equals compares scale too, so a total such as 0.00 does not count as
                // zero in these checks.
                if (str.equals(DEFAULT_SUM) && bill != null && (bill.getTotalSum() == null || bill.getTotalSum().equals(BigDecimal.ZERO))) {
                    CalculatorActivity.makeSnackBar(viewForSnackBar, R.string.select_vat);
                    return;
                }

                // Reached with a pending entry and no total yet.
                if (bill != null && (bill.getTotalSum() == null || bill.getTotalSum().equals(BigDecimal.ZERO))) {
                    CalculatorActivity.makeSnackBar(viewForSnackBar, R.string.no_items);
                    return;
                }

                // A pending entry must first get a VAT rate through vatSelected before the bill
                // can be paid.
                if (!str.equals(DEFAULT_SUM)) {
                    CalculatorActivity.makeSnackBar(viewForSnackBar, R.string.select_vat);
                    return;
                }

                makeSound();

                Bundle arg = new Bundle();
                arg.putSerializable(CalculatorPayDialog.ARGUMENT, bill);

                FragmentManager manager = getFragmentManager();

                // fall back to the activity's manager when the fragment has none
                if (manager == null) {
                    manager = ((CalculatorActivity) CalculatorActivity.getContext()).getSupportFragmentManager();
                }

                calculatorPayDialog = CalculatorPayDialog.newInstance(bill);

                calculatorPayDialog.show(manager, CalculatorPayDialog.TAG);

                if (PrefUtils.isCustumDisplay()) {
                    CustomerDispleyUtils utils = new CustomerDispleyUtils();
                    CustomDisplay customDisplay = utils.resolveType();
                    if (customDisplay instanceof IPOS) {
                        IposTotal item = new IposTotal();
                        item.setTemplate("pexesoTotal");

                        Total totalt = new Total();
                        totalt.setTotal(BillingUtils.convert2(bill.getTotalSum()));
                        item.setData(totalt);

                        customDisplay.showSmart("", item);
                    } else {
                        customDisplay.show("", BillingUtils.convert2(bill.getTotalSum()));
                    }
                }
            }
        });
    }

    /**
     * Removes the last entry character while keeping the % at the end in percentage form, so
     * "200x15%" becomes "200x1%", and "200x%" drops the x to give "200".
     */
    public void deleteLastChar() {
        ((CalculatorActivity) CalculatorActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sum.setFocusable(true);
                String str = sum.getText().toString().trim();

                if (str.length() > 0) {
                    if (str.contains("%")) {
                        str = str.replace("%", "");
                        if (str.substring(str.length() - 1).equals("x")) {
                            sum.setText(str.replace("x", ""));
                            makeSound();
                        } else {
                            sum.setText(str.substring(0, str.length() - 1) + "%");
                            makeSound();
                        }
                        return;
                    }

                    // Plain case: the final character is removed, whatever it is; an empty entry
                    // is left as it is and no sound plays.
                    sum.setText(str.substring(0, str.length() - 1));
                    makeSound();
                }
            }
        });
    }

    /**
     * Clears the entry on the UI thread; the running total and the stored lines stay.
     */
    public void deleteAllChars() {
        ((CalculatorActivity) CalculatorActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sum.setFocusable(true);
                sum.setText("");
            }
        });
    }

    /**
     * Appends a digit on the UI thread; in percentage form the digit goes before the trailing %,
     * so "200x1%" plus 5 gives "200x15%". The field is looked up again and forced visible and
     * white on each call.
     */
    public void addNumber(final String i) {
        ((CalculatorActivity) CalculatorActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sum = (AppCompatTextView) viewForSnackBar.findViewById(R.id.calculator);
                sum.setFocusable(true);
                String str = sum.getText().toString().trim();
                sum.setVisibility(View.VISIBLE);
                sum.setTextColor(App.getColors(android.R.color.white));

                if (str.contains("x") && str.contains("%")) {
                    str = str.replace("%", "");
                    sum.setText(str + i + "%");
                } else {
                    str += i;

                    sum.setText(str);
                }

                makeSound();
            }
        });
    }

    public static void makeSale(BigDecimal d) {

    }

    /**
     * Adds a decimal point only to the operand being typed, and only if that operand has none.
     * After an x this is the second operand ("3x2" to "3x2."), keeping a trailing %; after a plus
     * it is the part behind the first plus; otherwise it is the whole entry. With no second
     * operand yet, as in "3x", indexing fails, the exception is swallowed and nothing changes.
     */
    public void addPoint() {
        ((CalculatorActivity) CalculatorActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sum.setFocusable(true);
                String str = sum.getText().toString().trim();

                if (str.contains("x")) {
                    try {
                        str = str.replace("x", "tutriooepe");
                        String[] strs = str.split("tutriooepe");
                        if (!strs[1].contains(".")) {
                            if (!strs[1].contains("%")) {
                                strs[1] += ".";
                                sum.setText(strs[0] + "x" + strs[1]);
                            } else {
                                strs[1] = strs[1].replace("%", "");
                                strs[1] += ".";
                                sum.setText(strs[0] + "x" + strs[1] + "%");
                            }
                        }
                    } catch (Exception e) {

                    }
                } else if (str.contains("+")) {
                    try {
                        str = str.replace("+", "tutriooepe");
                        String[] strs = str.split("tutriooepe");
                        if (!strs[1].contains(".")) {
                            strs[1] += ".";
                            sum.setText(strs[0] + "+" + strs[1]);
                        }
                    } catch (Exception e) {

                    }
                } else {
                    if (!str.contains(".")) {
                        sum.setText(str + ".");
                    }
                }
                // The click sound plays even when no point was added.
                makeSound();
            }
        });
    }

    /**
     * Appends an operator under a one-operation rule. Once an x or % is present, nothing more is
     * accepted; once a plus or minus is present, only further plus or minus may follow, and never
     * directly after another. Otherwise % becomes "x%", so "200" turns into "200x%" and digits
     * then go before the %. A storno minus counts as an operator here, so after "-5" only plus or
     * minus can follow.
     */
    public void addChar(final String fce) {
        ((CalculatorActivity) CalculatorActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sum.setFocusable(true);
                String str = sum.getText().toString().trim();
                if (str.contains("x")) {
                    CalculatorActivity.makeSnackBar(viewForSnackBar, R.string.one_operation);
                } else if (str.contains("%")) {
                    CalculatorActivity.makeSnackBar(viewForSnackBar, R.string.one_operation);
                } else if (str.contains("+") || str.contains("-")) {
                    if (fce.equals("+") || fce.equals("-")) {
                        if (str.endsWith("+") || str.endsWith("-")) {
                            CalculatorActivity.makeSnackBar(viewForSnackBar, R.string.one_operation);
                        } else {
                            str += fce;
                            sum.setText(str);
                            makeSound();
                        }
                    } else {
                        CalculatorActivity.makeSnackBar(viewForSnackBar, R.string.one_operation);
                    }
                } else if (str.endsWith("+") || str.endsWith("-")) {
                    CalculatorActivity.makeSnackBar(viewForSnackBar, R.string.one_operation);
                } else {
                    if (fce.equals("%")) {
                        sum.setText(str + "x" + "%");
                    } else {
                        str += fce;
                        sum.setText(str);
                    }
                    makeSound();
                }
            }
        });
    }

    /**
     * Shows the number line from preferences as the toolbar title and applies setCalView again.
     */
    @Override
    public void onResume() {
        CalculatorActivity.makeToolbarTitle(String.valueOf(PrefUtils.getNumberLine()));
        setCalView();
        super.onResume();
    }

    /**
     * Keeps the entry text in the static sSaveSum so onCreateView can put it back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        sSaveSum = sum.getText().toString().trim();
        super.onSaveInstanceState(outState);
    }

    /**
     * Passes straight on to the overload that takes no vatManager.
     */
    public static void setEmailFromCustomers(VatManagerWrapper vatManager, String email, Zakaznik zakaznik) {
        setEmailFromCustomers(email, zakaznik);
    }

    /**
     * Saves and prints the open bill paid by method, e-mailing the receipt to email when given.
     * The calculator screen's entry point (scanned card payment, customer chosen).
     */
    public static void saveEverythink(VatManagerWrapper vatManager, PaymentMethod method, String email) {
        saveEverythink(method, true, email);
    }

    /**
     * Saves and prints the open bill with the method stored before the customer picker opened,
     * then resets the chosen currency to the main one. The customer comes from IntentUtils.pos
     * inside saveEverythink, not from zakaznik.
     */
    public static void setEmailFromCustomers(String email, Zakaznik zakaznik) {
        saveEverythink(method, true, email);
        CalculatorActivity.setHelpCurrency(0);
    }

    /**
     * Finalizes the open bill. It links the chosen customer and updates that customer's items and
     * paid total, sets the method, tickets, rounded total and shift, stores the bill and its
     * lines, then prints or resets. The bill is stored before the lines are pointed to its id, and
     * printing or finnishPayment comes last because finnishPayment replaces the bill and clears
     * the lines.
     */
    private static void saveEverythink(final PaymentMethod method, boolean print, final String email) {
        // IntentUtils.pos is the index of the customer picked in the customer screen, or -1 for
        // none; an index outside idzakaznik falls back to no customer.
        if (IntentUtils.pos != -1) {
            try {
                bill.setCustomerId(IntentUtils.idzakaznik.get(IntentUtils.pos));
            } catch (Exception e) {
                bill.setCustomerId(-1);
            }
        } else {
            bill.setCustomerId(-1);
        }


        if (bill.getCustomerId() != -1) {
            Zakaznik zakaznik = AppStorage.getZakaznik(bill.getCustomerId());
            List<Item> items = AppStorage.getZakaznikItemList(zakaznik.getId());
            boolean found = false;
            // One timestamp is shared by the customer and every item touched; kk gives hours 1 to
            // 24.
            String date = new SimpleDateFormat("yyy.MM.dd.kk.mm.ss").format(new Date());
            zakaznik.setDatum_upd(date);

            // For each line, the customer's paid amount grows by the line total and is saved each
            // time. A line whose item id equals a customer item's pli_id bumps that item's count,
            // date, price and color; otherwise a stored macro with that id creates a new customer
            // item.
            for (CalculatorBillItems billItem : listBillItems) {
                found = false;
                int id = billItem.getIdItem();
                ColorPalette color = ColorPalette.randomGroupColor();

                Item item1 = new Item();
                item1.setPrice(billItem.getTotal().doubleValue());
                item1.setZakaznik_id(zakaznik.getId());


                // Adds the line to the stored double through BigDecimal, then converts back to
                // double for storage.
                zakaznik.setPaid(new BigDecimal(zakaznik.getPaid()).add(billItem.getTotal()).doubleValue());

                AppStorage.updateZakaznik(zakaznik);

                if (items != null && !items.isEmpty()) {
                    for (Item i : items) {
                        if (i.getPli_id() == billItem.getIdItem()) {
                            i.setCount(i.getCount() + 1);
                            i.setDate(date);
                            i.setLast_count(1d);
                            i.setColor(color);
                            i.setPrice(billItem.getTotal().doubleValue());

                            i.setHalfPriceNumberLast(0);
                            i.setHalfPriceNumber(i.getHalfPriceNumber());

                            AppStorage.createOrUpdateItem(i);
                            found = true;
                            break;
                        }
                    }
                }

                // A line with no matching macro leaves no customer item, only the change to the
                // paid amount.
                if (!found) {
                    CalculatorMacro macro = AppStorage.CalculatorMacroHandler.getById(id);
                    if (macro != null) {
                        item1.setName(macro.getNote());
                        item1.setPrice(macro.getTotal().doubleValue());
                        item1.setColor(color);

                        // A macro found with id -1 is named with the generic calculator string
                        // instead of its note.
                        if (id == -1) {
                            item1.setName(App.getStr(R.string.calkulacka));
                        }


                        item1.setCount(1);
                        item1.setPli_id(macro.getId());
                        item1.setDate(date);
                        item1.setLast_count(1d);

                        item1.setHalfPriceNumberLast(0);
                        item1.setHalfPriceNumber(0);

                        AppStorage.createOrUpdateItem(item1);
                    }
                }
            }
        }

        // The ticket amount comes from LeftPaneFragment, where the meal-ticket dialog records it.
        bill.setPaymentMethod(method);
        bill.setPaidWithTickets(LeftPaneFragment.getPaidWithTickets());

        // Cash and tickets are rounded with the settings of the bill's currency: type 1 uses the
        // second-currency settings and any other type uses the third; card and other methods keep
        // the exact sum. With 0 digits and half-up rounding, 123.50 becomes 124.
        if (method == PaymentMethod.CASH || method == PaymentMethod.TICKET) {
            if (bill.isOtherCurrency()) {
                if (bill.getOtherCurrencyType() == 1) {
                    bill.setTotalSum(sSum.setScale(PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingModeSec()));
                } else {
                    bill.setTotalSum(sSum.setScale(PrefUtils.getRoundingDigitsSecThird(), PrefUtils.getRoundingModeThird()));
                }
            } else {
                bill.setTotalSum(sSum.setScale(PrefUtils.getRoundingDigits(), PrefUtils.getRoundingMode()));
            }
        } else {
            bill.setTotalSum(sSum);
        }

        // A missing work shift leaves the shift id unset instead of stopping the save.
        try {
            bill.setShiftId(BillingUtils.getWorkShiftLast().getId());
        } catch (Exception e) {

        }

        // With printing off, a printed-bill record with empty text is still added, keyed by the
        // bill line and the formatted sum.
        if (!PrefUtils.printingBills()) {
            AppStorage.BillPrintedHandler.add(new BillPrinted(bill.getmBillLine(), "", BillingUtils.convert3(sSum, true), false));
        }

        // The bill is stored before its lines, so bill.getId() below is the id they must carry.
        AppStorage.CalculatorHandler.createOrUpdateBill(bill);

        try {
            sum.setText("");
        } catch (Exception e) {

        }

        // Every line is pointed to the final bill id and saved again.
        for (CalculatorBillItems b : listBillItems) {
            b.setIdBill(bill.getId());
            AppStorage.CalculatorHandler.createOrUpdateBillItem(b);
        }

        // With printing on, the printer receives the lines, sSum and the e-mail, and on this path
        // saveEverythink itself does not reset the screen. With EET in use, a waiting progress
        // dialog is shown first.
        if (print && PrefUtils.printingBills()) {
            if (PrefUtils.isEetUse()) {
                CalculatorActivity.makeProgress(App.getStr(R.string.waiting_for_ministry));
            }

            Printer.printCalculationBill(bill, listBillItems, sSum, email, bill.isOtherCurrency());
        } else {
            finnishPayment();
        }

        // The customer display returns to its welcome screen once the bill is done.
        if (PrefUtils.isCustumDisplay()) {
            CustomerDispleyUtils utils = new CustomerDispleyUtils();
            utils.resolveType().showWelcome();
        }
    }

    /**
     * Resets the screen for a new bill on the UI thread: zero total, an empty line list, no
     * customer, a fresh stored bill and a fragment reset by the activity. Anything still holding
     * the old bill or list keeps the old objects.
     */
    public static void finnishPayment() {
        ((CalculatorActivity) CalculatorActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // sSum is set to zero and then increased by zero, so setTotalSumSaveless only
                // redraws 0 in the main currency and does not write to the old bill.
                sSum = BigDecimal.ZERO;
                setTotalSumSaveless(sSum, 0);

                listBillItems = new ArrayList<>();

                IntentUtils.pos = -1;

                bill = new CalculatorBill();
                bill.setUserCreatedID(PrefUtils.getLoggedUserId());
                AppStorage.CalculatorHandler.createOrUpdateBill(bill);
                ((CalculatorActivity) CalculatorActivity.getContext()).resetFragment();
            }

        });
    }

    /**
     * Plays one of two click sounds on a new thread when the sound preference is "1" or "2"; any
     * other value is silent. The player releases itself on completion, and a failing create or
     * start is ignored.
     */
    public void makeSound() {
        final String type = PrefUtils.getSound();

        if (type.equals("1")) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MediaPlayer mp = MediaPlayer.create(App.getContext(), R.raw.sound);
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.reset();
                                mp.release();
                            }
                        });
                        mp.start();
                    } catch (Exception e) {

                    }
                }
            });
            t.start();
        } else if (type.equals("2")) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MediaPlayer mp = MediaPlayer.create(App.getContext(), R.raw.sound_dva);
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.reset();
                                mp.release();
                            }
                        });
                        mp.start();
                    } catch (Exception e) {

                    }
                }
            });
            t.start();
        }
    }

    /**
     * Sends the amount still due, sSum minus what meal tickets paid, to the configured terminal:
     * Ingenico over Bluetooth, SumUp, or by default Varifone with a manual confirm dialog. The pay
     * dialog and the e-mail flag are kept in statics so finnishPaymentCard can close it and
     * continue later.
     */
    private void processCardPayment(final MaterialDialog last, final boolean email) {
        sFragmentik = last;
        sEmail = email;

        switch (PrefUtils.getTypePaymentTerminal()) {
            case "Ingenico": {
                // Without Bluetooth enabled, only a toast is shown and nothing is charged.
                if (BluetoothPrinterService.isBt()) {
                    mPOSValuest.getsMPOS().payByCard(sSum.subtract(LeftPaneFragment.getPaidWithTickets()), PrefUtils.getNumberLine(), String.valueOf(PrefUtils.getNumberLine()));

                    // Shows a wait dialog that cannot be cancelled; confirming it calls
                    // finnishPayment, which resets the screen to a new bill.
                    mPOSValuest.dialogPayment = new MaterialDialog.Builder(CalculatorActivity.getContext()).progressIndeterminateStyle(false).progress(true, 0)
                            .title(R.string.payment_by_card).content(R.string.payment_by_card_contetn).canceledOnTouchOutside(false)
                            .cancelable(false).onNeutral(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            }).callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    finnishPayment();
                                    dialog.cancel();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                    dialog.cancel();
                                }
                            }).show();
                } else {
                    Toast.makeText(App.getContext(), R.string.error_bluetooth_not_enabled, Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
            }
            case SumUp.SUMUP: {
                // The card reader's SDK: its login when needed, then its checkout; both results
                // come back through CalculatorActivity.onActivityResult.
                final BigDecimal amount = sSum.subtract(LeftPaneFragment.getPaidWithTickets());
                SumUp.getInstance(CalculatorActivity.getContext()).loginWhenNotLogged(new SumUpLoginListener() {
                    @Override
                    public void successful(Context context) {
                        SumUp.getInstance(context).sendPrice(amount, false);
                    }

                    @Override
                    public void failed() {
                    }
                });
                break;
            }
            default: {
                // The amount is sent right away; the neutral button of the dialog below sends it
                // again with the second argument set to true.
                Varifone v = new Varifone();
                v.sendPrice(sSum.subtract(LeftPaneFragment.getPaidWithTickets()), false);

                new MaterialDialog.Builder(CalculatorActivity.getContext()).title(R.string.pyment).content(R.string.pyment_contetn)
                        .canceledOnTouchOutside(false).cancelable(false).positiveText(R.string.yes).negativeText(R.string.no)
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Varifone v = new Varifone();

                                v.sendPrice(sSum.subtract(LeftPaneFragment.getPaidWithTickets()), true);
                            }
                        }).callback(new MaterialDialog.ButtonCallback() {
                    // Positive means the terminal payment went through: the pay dialog is closed
                    // and the bill is saved as card, with or without an e-mail prompt, and the
                    // spinner is then set to position 1.
                    @Override
                    public void onPositive(MaterialDialog dialog1) {
                        super.onPositive(dialog1);

                        last.dismiss();
                        last.cancel();

                        if (email) {
                            new MaterialDialog.Builder(CalculatorActivity.context).positiveText(R.string.ok).negativeText(R.string.print).cancelable(false)
                                    .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS).title(R.string.email).input("Email", "", false, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                    String str = input.toString().trim();

                                    // An address is accepted only when it contains both @ and a
                                    // dot; otherwise nothing is saved from this input.
                                    if (str.contains("@") && str.contains(".")) {
                                        saveEverythink(PaymentMethod.CARD, true, str);
                                        CalculatorActivity.setHelpCurrency(0);
                                        if (currencySpinner == null) {
                                            setSpinner();
                                        }
                                        currencySpinner.setSelection(1);
                                        dialog.dismiss();
                                        dialog.cancel();
                                    }
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    saveEverythink(PaymentMethod.CARD, true, null);
                                    CalculatorActivity.setHelpCurrency(0);
                                    if (currencySpinner == null) {
                                        setSpinner();
                                    }
                                    currencySpinner.setSelection(1);
                                    dialog.dismiss();
                                    dialog.cancel();
                                }
                            }).show();
                        } else {
                            saveEverythink(PaymentMethod.CARD, true, null);
                            CalculatorActivity.setHelpCurrency(0);
                            if (currencySpinner == null) {
                                setSpinner();
                            }
                            currencySpinner.setSelection(1);
                        }

                        dialog1.cancel();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        try {
                            dialog.cancel();
                        } catch (Exception f) {
                            f.printStackTrace();
                        }
                    }
                }).show();
            }
        }
    }

    /**
     * Continues a terminal card payment: it closes the pay dialog kept by processCardPayment, then
     * saves the bill as card, asking for an e-mail first when sEmail is set.
     */
    public static void finnishPaymentCard() {
        // The dialog may already be gone or never set; any failure here is ignored.
        try {
            sFragmentik.dismiss();
            sFragmentik.cancel();
        } catch (Exception f) {
        }
        if (sEmail) {
            // the card is charged: the dialog stays until a valid address or Tisk
            new MaterialDialog.Builder(CalculatorActivity.context).positiveText(R.string.ok).negativeText(R.string.print).cancelable(false).autoDismiss(false)
                    .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS).title(R.string.email).input("Email", "", false, new MaterialDialog.InputCallback() {
                @Override
                public void onInput(MaterialDialog dialog, CharSequence input) {
                    String str = input.toString().trim();

                    if (str.contains("@") && str.contains(".")) {
                        saveEverythink(PaymentMethod.CARD, true, str);
                        CalculatorActivity.setHelpCurrency(0);
                        dialog.dismiss();
                        dialog.cancel();
                    }
                }
            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    saveEverythink(PaymentMethod.CARD, true, null);
                    CalculatorActivity.setHelpCurrency(0);
                    dialog.dismiss();
                    dialog.cancel();
                }
            }).show();
        } else {
            saveEverythink(PaymentMethod.CARD, true, null);
            CalculatorActivity.setHelpCurrency(0);
        }
    }

    /**
     * For cash, closes the pay dialog and saves at once. With e-mail, it offers three ways on: a
     * valid address, print only, or a customer picked in CustomersActivity (request 32), whose
     * return saves with the method stored here.
     */
    @Override
    public void onCashClick(MaterialDialog dialog, CalculatorBill bill, boolean email) {
        dialog.dismiss();
        dialog.cancel();

        if (email) {
            new MaterialDialog.Builder(CalculatorActivity.context).positiveText(R.string.ok)
                    .neutralText(R.string.customer).negativeText(R.string.print).cancelable(false)
                    .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS).title(R.string.email)
                    .input("Email", "", false, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            String str = input.toString().trim();

                            if (str.contains("@") && str.contains(".")) {
                                saveEverythink(PaymentMethod.CASH, true, str);
                                CalculatorActivity.setHelpCurrency(0);
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    saveEverythink(PaymentMethod.CASH, true, null);
                    CalculatorActivity.setHelpCurrency(0);
                    dialog.dismiss();
                    dialog.cancel();
                }
            }).onNeutral(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    method = PaymentMethod.CASH;
                    Intent intent = new Intent(CalculatorActivity.getContext(), CustomersActivity.class);
                    intent.putExtra("for_calculator", true);
                    ((CalculatorActivity) CalculatorActivity.getContext()).startActivityForResult(intent, 32);
                }
            }).show();
        } else {
            saveEverythink(PaymentMethod.CASH, true, null);
            CalculatorActivity.setHelpCurrency(0);
        }
    }

    /**
     * With a terminal in use, the payment goes to processCardPayment and the pay dialog is left
     * for it; otherwise it behaves like onCashClick with the card method.
     */
    @Override
    public void onCardClick(MaterialDialog dialog, CalculatorBill bill, boolean email) {
        if (PrefUtils.isTerminalUsed()) {
            processCardPayment(dialog, email);
        } else {
            dialog.dismiss();
            dialog.cancel();

            if (email) {
                new MaterialDialog.Builder(CalculatorActivity.context).positiveText(R.string.ok)
                        .neutralText(R.string.customer).negativeText(R.string.print).cancelable(false)
                        .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS).title(R.string.email)
                        .input("Email", "", false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                String str = input.toString().trim();

                                if (str.contains("@") && str.contains(".")) {
                                    saveEverythink(PaymentMethod.CARD, true, str);
                                    CalculatorActivity.setHelpCurrency(0);
                                    dialog.dismiss();
                                    dialog.cancel();
                                }
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        saveEverythink(PaymentMethod.CARD, true, null);
                        CalculatorActivity.setHelpCurrency(0);
                        dialog.dismiss();
                        dialog.cancel();
                    }
                }).onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        method = PaymentMethod.CARD;
                        Intent intent = new Intent(CalculatorActivity.getContext(), CustomersActivity.class);
                        intent.putExtra("for_calculator", true);
                        ((CalculatorActivity) CalculatorActivity.getContext()).startActivityForResult(intent, 32);
                    }
                }).show();
            } else {
                saveEverythink(PaymentMethod.CARD, true, null);
                CalculatorActivity.setHelpCurrency(0);
            }
        }
    }

    /**
     * Shows a keypad dialog for the meal-ticket amount, with the amount due shown as the total
     * minus tickets already paid. The ticket button records the typed amount; if tickets then
     * cover the bill, it is saved as a ticket payment, otherwise the pay dialog shows what is
     * left.
     */
    void ShowMealTicketsDialog() {
        final MaterialDialog d =
                new MaterialDialog.Builder(CalculatorActivity.getContext()).customView(R.layout.dialog_calculator_meal_tickets, false).inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL).autoDismiss(false).cancelable(true)
                        .canceledOnTouchOutside(false).show();

        jedna = (AppCompatButton) d.findViewById(R.id.cal_1);
        dva = (AppCompatButton) d.findViewById(R.id.cal_2);
        tri = (AppCompatButton) d.findViewById(R.id.cal_3);
        ctyri = (AppCompatButton) d.findViewById(R.id.cal_4);
        pet = (AppCompatButton) d.findViewById(R.id.cal_5);
        sest = (AppCompatButton) d.findViewById(R.id.cal_6);
        sedm = (AppCompatButton) d.findViewById(R.id.cal_7);
        osm = (AppCompatButton) d.findViewById(R.id.cal_8);
        devet = (AppCompatButton) d.findViewById(R.id.cal_9);
        nula = (AppCompatButton) d.findViewById(R.id.cal_0);
        tecka = (AppCompatButton) d.findViewById(R.id.cal_tecka_tecka);
        del = (AppCompatImageButton) d.findViewById(R.id.cal_del);

        sum2 = (AppCompatTextView) d.findViewById(R.id.price_to_pay);
        get = (AppCompatTextView) d.findViewById(R.id.price_given);
        get.setText(BillingUtils.convertWithoutRoundingBase(bill.getTotalSum().subtract(LeftPaneFragment.getPaidWithTickets())));

        setNumberPad();

        d.findViewById(R.id.ticket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An empty or malformed amount throws NumberFormatException, which is caught
                    // below, and the ticket is not recorded.
                    BigDecimal ticket = new BigDecimal(sum2.getText().toString().trim());
                    Log.d("Calculator", "paidByTicket " + ticket);
                    try {
                        d.dismiss();
                    } catch (Exception f) {
                        f.printStackTrace();
                    }
                    payWithMealTickets(ticket);
                    d.dismiss();

                    // For example, a bill of 150 with 100 recorded in tickets goes to the else
                    // branch and the pay dialog shows 50; 150 or more saves the bill.
                    if (LeftPaneFragment.getPaidWithTickets().compareTo(bill.getTotalSum()) >= 0) {
                        saveEverythink(PaymentMethod.TICKET, true, null);
                        CalculatorActivity.setHelpCurrency(0);
                        if (currencySpinner == null) {
                            setSpinner();
                        }
                        currencySpinner.setSelection(1);
                    } else {
                        calculatorPayDialog.setSum(bill.getTotalSum().subtract(LeftPaneFragment.getPaidWithTickets()));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Appends to the ticket amount and recomputes the change; an unparsable prefix such as "."
     * alone skips the update.
     */
    private void addNumber2(final String i) {
        String str = sum2.getText().toString().trim();
        sum2.setText(str + i);

        try {
            setNewReturn(new BigDecimal(str + i));
        } catch (Exception e) {
        }
    }

    /**
     * Change is the amount given minus what is still due after tickets: 200 given on a bill of 150
     * with no tickets gives 50, and a negative result means the amount is still short.
     */
    private void setNewReturn(BigDecimal newGet) {
        BigDecimal ret = newGet.subtract(bill.getTotalSum().subtract(LeftPaneFragment.getPaidWithTickets()));

        this.ret.setText(BillingUtils.convertWithoutRoundingBase(ret));
    }

    /**
     * In calculator style the top and bottom button rows swap labels, with 7-8-9 above and 1-2-3
     * below, and each listener sends the digit that matches its label; the middle row is the same
     * in both styles.
     */
    private void setNumberPad() {
        if (PrefUtils.isCalculatorStyle()) {
            jedna.setText("7");
            dva.setText("8");
            tri.setText("9");
            ctyri.setText("4");
            pet.setText("5");
            sest.setText("6");
            sedm.setText("1");
            osm.setText("2");
            devet.setText("3");
        }

        jedna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String digit = "1";
                if (PrefUtils.isCalculatorStyle()) {
                    digit = "7";
                }

                addNumber2(digit);
            }
        });

        dva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String digit = "2";
                if (PrefUtils.isCalculatorStyle()) {
                    digit = "8";
                }

                addNumber2(digit);
            }
        });

        tri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String digit = "3";
                if (PrefUtils.isCalculatorStyle()) {
                    digit = "9";
                }

                addNumber2(digit);
            }
        });

        ctyri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String digit = "4";
                if (PrefUtils.isCalculatorStyle()) {
                    digit = "4";
                }

                addNumber2(digit);
            }
        });

        pet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String digit = "5";
                if (PrefUtils.isCalculatorStyle()) {
                    digit = "5";
                }

                addNumber2(digit);
            }
        });

        sest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String digit = "6";
                if (PrefUtils.isCalculatorStyle()) {
                    digit = "6";
                }

                addNumber2(digit);
            }
        });

        sedm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String digit = "7";
                if (PrefUtils.isCalculatorStyle()) {
                    digit = "1";
                }

                addNumber2(digit);
            }
        });

        osm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String digit = "8";
                if (PrefUtils.isCalculatorStyle()) {
                    digit = "2";
                }

                addNumber2(digit);
            }
        });

        devet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String digit = "9";
                if (PrefUtils.isCalculatorStyle()) {
                    digit = "3";
                }

                addNumber2(digit);
            }
        });

        tecka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNumber2(".");
            }
        });

        // Removes the last typed character of the ticket amount; the change is not recomputed.
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str = sum2.getText().toString().trim();
                if (str != null && !TextUtils.isEmpty(str)) {
                    try {
                        str = str.substring(0, str.length() - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sum2.setText(str);
                }
            }
        });

        // A long press clears the due text set when the dialog opened; returning false leaves the
        // long press unconsumed.
        del.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                get.setText("");
                return false;
            }
        });

        nula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNumber2("0");
            }
        });
    }

    /**
     * Records sum as the ticket payment and reports whether it covers the bill: on a bill of 100,
     * a sum of 120 gives -20 and true, and a sum of 80 gives 20 and false.
     */
    public boolean payWithMealTickets(BigDecimal sum) {
        LeftPaneFragment.setPaidWithTickets(sum);

        if (bill.getTotalSum().subtract(sum).compareTo(BigDecimal.ZERO) <= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * With e-mail, the same three-way prompt as for cash is offered for tickets; without it, the
     * meal-ticket keypad opens to take the amount.
     */
    @Override
    public void onTicketClick(MaterialDialog dialog, CalculatorBill bill, boolean email) {
        if (email) {
            new MaterialDialog.Builder(CalculatorActivity.context).positiveText(R.string.ok)
                    .neutralText(R.string.customer).negativeText(R.string.print).cancelable(false)
                    .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS).title(R.string.email)
                    .input("Email", "", false, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            String str = input.toString().trim();

                            if (str.contains("@") && str.contains(".")) {
                                saveEverythink(PaymentMethod.TICKET, true, str);
                                CalculatorActivity.setHelpCurrency(0);
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    saveEverythink(PaymentMethod.TICKET, true, null);
                    CalculatorActivity.setHelpCurrency(0);
                    dialog.dismiss();
                    dialog.cancel();
                }
            }).onNeutral(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    method = PaymentMethod.TICKET;
                    Intent intent = new Intent(CalculatorActivity.getContext(), CustomersActivity.class);
                    intent.putExtra("for_calculator", true);
                    ((CalculatorActivity) CalculatorActivity.getContext()).startActivityForResult(intent, 32);
                }
            }).show();
        } else {
            ShowMealTicketsDialog();
        }
    }

    /**
     * Opens the customer picker for the given method, using request 32 when an e-mail is wanted
     * and 33 otherwise; the method is kept for the save that follows the picker.
     */
    @Override
    public void onLongClick(MaterialDialog dialog, CalculatorBill bill, boolean email, PaymentMethod method) {
        dialog.dismiss();
        dialog.cancel();

        if (email) {
            this.method = method;
            Intent intent = new Intent(CalculatorActivity.getContext(), CustomersActivity.class);
            intent.putExtra("for_calculator", true);
            ((CalculatorActivity) CalculatorActivity.getContext()).startActivityForResult(intent, 32);
        } else {
            this.method = method;
            Intent intent = new Intent(CalculatorActivity.getContext(), CustomersActivity.class);
            intent.putExtra("for_calculator", true);
            ((CalculatorActivity) CalculatorActivity.getContext()).startActivityForResult(intent, 33);
        }
    }

    /**
     * Closes the pay dialog and opens the line history of the open bill.
     */
    @Override
    public void onHistoryClick(MaterialDialog dialog, CalculatorBill bill) {
        dialog.dismiss();
        dialog.cancel();

        showHistory(bill);
    }

    public void showHistory() {
        showHistory(bill);
    }

    /**
     * Lists the open bill's lines as "(note) entry = total" or "entry = total", and offers storno
     * of selected lines, storno of all lines, or a reprint of the last printed bill. After each
     * storno the lines are reloaded from storage and the running total is rebuilt from them.
     */
    private void showHistory(CalculatorBill bill) {
        Integer[] list = {};

        int size = listBillItems.size();

        String[] listo = new String[size];

        for (int u = 0; u < listBillItems.size(); u++) {
            if (listBillItems.get(u).getNote() == null || listBillItems.get(u).getNote().isEmpty()) {
                listo[u] = listBillItems.get(u).getItem() + " = " + BillingUtils.convertWithoutRoundingBase(listBillItems.get(u).getTotal());
            } else {
                listo[u] = "(" + listBillItems.get(u).getNote() + ") " + listBillItems.get(u).getItem() + " = " + BillingUtils.convertWithoutRoundingBase(listBillItems.get(u).getTotal());
            }
        }

        if (size == 1) {
            list = new Integer[1];
            list[0] = 1;
        }

        new MaterialDialog.Builder(CalculatorActivity.getContext()).title(R.string.history).items(listo)
                .positiveText(R.string.storno).neutralText(R.string.print_last_bill_cal)
                .negativeText(R.string.storno_all).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                try {
                    // Each line is storned separately, so one failure does not stop the rest.
                    for (int i = 0; i < listBillItems.size(); i++) {
                        try {
                            AppStorage.CalculatorHandler.stornoBillItem(listBillItems.get(i));
                        } catch (Exception e) {

                        }
                    }

                    // Rebuild: sSum is zeroed and each reloaded line is added again through
                    // setTotalSum, so the display and the bill total match storage; an empty list
                    // yields 0.
                    listBillItems = AppStorage.CalculatorHandler.getAllBillItemsByBill(CalculatorFragment.bill);
                    if (listBillItems != null) {
                        sSum = BigDecimal.ZERO;

                        if (listBillItems.isEmpty()) {
                            setTotalSum(BigDecimal.ZERO, CalculatorActivity.getHelpCurrency());
                        } else {
                            Iterator<CalculatorBillItems> i = listBillItems.iterator();
                            while (i.hasNext()) {
                                CalculatorBillItems b = i.next();
                                setTotalSum(b.getTotal(), CalculatorActivity.getHelpCurrency());
                            }
                        }
                    }
                } catch (Exception e) {
                    App.log(e);
                }
                super.onNegative(dialog);
            }

            @Override
            public void onNeutral(MaterialDialog dialog) {
                super.onNeutral(dialog);

                // A reprint needs permission 8 when a user is logged in; with no logged user it is
                // allowed.
                if (PrefUtils.getLoggedUser() != null) {
                    if (!PrefUtils.getLoggedUser().getPerm(8)) {
                        Toast.makeText(App.getContext(), R.string.dont_have_perm_for_this, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                BillPrinted bill = AppStorage.BillPrintedHandler.getLastBill();
                if (bill != null) {
                    PrinterService printerService = PrinterFactory.forBills();

                    List<String> text = new ArrayList<>();
                    // The stored text is split into printer lines on the marker string it was
                    // saved with and framed by a copy heading above and below. The number of blank
                    // feed lines set in preferences follows; a non-numeric setting adds none.
                    String[] textAr = bill.getPrintedBill().split("rtfdkerka3");

                    text.add(App.getStr(R.string.copie_of_bill));
                    Collections.addAll(text, textAr);
                    text.add(App.getStr(R.string.copie_of_bill));
                    try {
                        int feedLine = Integer.parseInt(PrefUtils.getOdsazeniBill());
                        for (int i = 1; i <= feedLine; i++) {
                            text.add("\n");
                        }
                    } catch (Exception e) {

                    }

                    // Diacritics are stripped before printing through the bills printer.
                    printerService.print(Printer.diacriticless(text));
                }
            }
        }).itemsCallbackMultiChoice(list, new MaterialDialog.ListCallbackMultiChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, Integer[] list, CharSequence[] text) {
                try {
                    // Positions index the list as shown, which matches listBillItems at the time
                    // the dialog was built.
                    for (int position : list) {
                        try {
                            AppStorage.CalculatorHandler.stornoBillItem(listBillItems.get(position));
                        } catch (Exception e) {

                        }
                    }

                    listBillItems = AppStorage.CalculatorHandler.getAllBillItemsByBill(CalculatorFragment.bill);
                    if (listBillItems != null) {
                        sSum = BigDecimal.ZERO;
                        if (listBillItems.isEmpty()) {
                            setTotalSum(BigDecimal.ZERO, CalculatorActivity.getHelpCurrency());
                        } else {
                            Iterator<CalculatorBillItems> i = listBillItems.iterator();
                            while (i.hasNext()) {
                                CalculatorBillItems b = i.next();
                                setTotalSum(b.getTotal(), CalculatorActivity.getHelpCurrency());
                            }
                        }
                    }
                } catch (Exception e) {
                    App.log(e);
                }
                return false;
            }
        }).show();
    }

    /**
     * Shows the same list as the history, titled with the discount percent. The chosen lines, or
     * every line of the bill with the neutral button, get the discount through sateBillItem, after
     * which the lines are reloaded and the total rebuilt.
     */
    public void showSale(final BigDecimal perc) {
        Integer[] list = {};

        int size = listBillItems.size();

        String[] listo = new String[size];

        for (int u = 0; u < listBillItems.size(); u++) {
            if (listBillItems.get(u).getNote() == null || listBillItems.get(u).getNote().isEmpty()) {
                listo[u] = listBillItems.get(u).getItem() + " = " + BillingUtils.convertWithoutRoundingBase(listBillItems.get(u).getTotal());
            } else {
                listo[u] = "(" + listBillItems.get(u).getNote() + ") " + listBillItems.get(u).getItem() + " = " + BillingUtils.convertWithoutRoundingBase(listBillItems.get(u).getTotal());
            }
        }

        if (size == 1) {
            list = new Integer[1];
            list[0] = 1;
        }

        new MaterialDialog.Builder(CalculatorActivity.getContext()).title(App.getStr(R.string.sale) + " (" + perc.toPlainString() + " %)").items(listo)
                .positiveText(App.getStr(R.string.sale)).neutralText(R.string.sale_all_bill)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);

                        try {
                            // Reads the whole bill with getAllBillItemsByBillNotNull rather than
                            // using the in-memory list.
                            for (CalculatorBillItems i : AppStorage.CalculatorHandler.getAllBillItemsByBillNotNull(bill)) {
                                try {
                                    AppStorage.CalculatorHandler.sateBillItem(i, perc);
                                } catch (Exception e) {

                                }
                            }

                            listBillItems = AppStorage.CalculatorHandler.getAllBillItemsByBill(bill);
                            if (listBillItems != null) {
                                sSum = BigDecimal.ZERO;
                                if (listBillItems.isEmpty()) {
                                    setTotalSum(BigDecimal.ZERO, CalculatorActivity.getHelpCurrency());
                                } else {
                                    Iterator<CalculatorBillItems> i = listBillItems.iterator();
                                    while (i.hasNext()) {
                                        CalculatorBillItems b = i.next();
                                        setTotalSum(b.getTotal(), CalculatorActivity.getHelpCurrency());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            App.log(e);
                        }
                    }
                }).itemsCallbackMultiChoice(list, new MaterialDialog.ListCallbackMultiChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, Integer[] list, CharSequence[] text) {
                try {
                    for (int position : list) {
                        try {
                            AppStorage.CalculatorHandler.sateBillItem(listBillItems.get(position), perc);
                        } catch (Exception e) {

                        }
                    }

                    listBillItems = AppStorage.CalculatorHandler.getAllBillItemsByBill(bill);
                    if (listBillItems != null) {
                        sSum = BigDecimal.ZERO;
                        if (listBillItems.isEmpty()) {
                            setTotalSum(BigDecimal.ZERO, CalculatorActivity.getHelpCurrency());
                        } else {
                            Iterator<CalculatorBillItems> i = listBillItems.iterator();
                            while (i.hasNext()) {
                                CalculatorBillItems b = i.next();
                                setTotalSum(b.getTotal(), CalculatorActivity.getHelpCurrency());
                            }
                        }
                    }
                } catch (Exception e) {
                    App.log(e);
                }
                return false;
            }
        }).show();
    }

    /**
     * Prints a pre-bill of the open bill with its current lines and total, without saving or
     * resetting anything.
     */
    @Override
    public void onPrePrintClick() {
        Printer.printCalculationPredTisk(bill, listBillItems, sSum);
    }
}
