/*
 * Builds the print settings screen. It loads the preference XML, appends the printer types this
 * device supports to the bill and order type lists, and wires click and change listeners that open
 * input dialogs, pickers and test prints. Many values are saved through PrefUtils instead of by
 * the preference framework, because several listeners return false. resolveSettings enables or
 * disables dependent entries from the current printer types and ESC flags, and it runs again
 * whenever those change. onSharedPreferenceChanged is registered only between onResume and
 * onPause; it reacts to type changes by starting SearchTask or showing a USB chooser, while
 * PrinterLicenseTask checks a network printer in the background and reports the outcome as a
 * toast.
 */
package cz.pelraren.pexeso.ui.fragment.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.print.PrinterType;
import cz.pelraren.pexeso.core.print.PrinterUtils;
import cz.pelraren.pexeso.core.print.service.BluetoothPrinterService;
import cz.pelraren.pexeso.core.print.service.PrinterFactory;
import cz.pelraren.pexeso.core.print.service.PrinterLicenseAPI;
import cz.pelraren.pexeso.core.print.service.PrinterService;
import cz.pelraren.pexeso.core.print.service.Stars.PrintStarServices;
import cz.pelraren.pexeso.core.print.service.USBPrinterService;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.preference.TypePrint;
import cz.pelraren.pexeso.ui.activity.settings.FiskalSettings;
import cz.pelraren.pexeso.ui.activity.settings.PrintOrdersBillPrineterSettings;
import cz.pelraren.pexeso.ui.activity.settings.PrintOrdersSettings;
import cz.pelraren.pexeso.ui.activity.settings.SettingsOldActivity;
import cz.pelraren.pexeso.ui.adapter.CharsetAdapter;
import cz.pelraren.pexeso.ui.adapter.USBAdapter;
import cz.pelraren.pexeso.ui.fragment.dialog.PrintLogoChooserDialog;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Receives three kinds of callbacks: shared preference changes, charset taps from CharsetAdapter
 * and USB device picks from USBAdapter. Several fields are static so that listeners,
 * onSharedPreferenceChanged and the static SearchTask can reach the same dialog, pickers and
 * bill/order flag.
 */
public class PrintPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, CharsetAdapter.CharsetAdapterListener, USBAdapter.USBChooserListener {

    /**
     * Entries listed by SearchTask's chooser. Each entry is expected to contain a name in
     * parentheses, and only that inner part is stored.
     */
    static String[] array;
    public static String[] aa;
    /**
     * Static together with charsetDialog so onTouchItem can update the summary and close the open
     * dialog from the adapter callback.
     */
    static Preference charsets;
    static MaterialDialog charsetDialog;
    Preference codePage;
    private static Context context;
    /**
     * Chooses where SearchTask's selection is written: true writes the bill printer name, false
     * writes the order printer name. Each type change sets it before it starts a search.
     */
    private static boolean billPrinter = true;

    /**
     * Bluetooth device pickers for orders and bills. They are filled in onCreate and toggled later
     * from listeners and from onSharedPreferenceChanged.
     */
    private static ListPreference btOrder, btBillr;
    /**
     * Runs the whole screen setup once. The order matters: first styling, then inflating, then
     * listeners and type lists, then the basic-mode removals, and last the ESC-dependent enabling.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefUtils.setSizeOrder(PrefUtils.getSizeOrder());

        // The action bar calls are wrapped because getActionBar() can return null. The empty catch
        // skips the styling and preference setup still continues.
        try {
            getActivity().getActionBar().setIcon(R.drawable.new_0022);
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

            // Theme codes 2 to 5 each pick their own toolbar drawable. Any other stored value,
            // such as 1 or 7, falls to the default drawable.
            switch (PrefUtils.getTheme()) {

                case 2:
                    getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar_awis));
                    break;

                case 3:
                    //Here your Fresh Theme
                    getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar_fresh));
                    break;

                case 4:
                    //Here your Coffee Theme
                    getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar_coffe));
                    break;

                case 5:
                    //Here your Lady Theme
                    getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar_lady));
                    break;

                default:
                    getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));
                    break;
            }
            // The title is wrapped in a font tag so that Html.fromHtml renders it white on the
            // themed bar.
            getActivity().getActionBar().setTitle(Html.fromHtml("<font color=\"white\">" + getString(R.string.preferences_print) + "</font>"));
            getActivity().setTheme(R.style.PreferencesThemeOld);
        } catch (Exception ex) {

        }


        // Must run before any findPreference call below, because before inflation those calls find
        // nothing and the later setters would fail on null.
        addPreferencesFromResource(R.xml.prefs_print);

        // Start number for line numbering. Its summary always shows the value read back from
        // PrefUtils, not the raw text typed.
        final Preference numberLine = this.<Preference>findPreference("pref_number_line");
        numberLine.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // autoDismiss(false) keeps the dialog open after a rejected entry. Only Cancel or
                // a successful parse closes it.
                new MaterialDialog.Builder(PrintPreferenceFragment.this.getActivity())
                        .title(R.string.fill_start_number)
                        .autoDismiss(false)
                        .canceledOnTouchOutside(false)
                        .negativeText(R.string.cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .input(String.valueOf(PrefUtils.getNumberLine()), "", false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(final MaterialDialog dialog, CharSequence input) {
                                // Input that is not numeric, or that does not fit in an int (for
                                // example "3000000000"), shows a not-a-number toast and leaves the
                                // dialog open for another try.
                                String cisloTxt = input.toString().trim();
                                int cislo;
                                try {
                                    cislo = Integer.parseInt(cisloTxt);
                                } catch (Exception ex) {
                                    Toast.makeText(getActivity(), R.string.not_number, Toast.LENGTH_LONG).show();
                                    return;
                                }
                                PrefUtils.setNumberLine(cislo);
                                numberLine.setSummary(PrefUtils.getNumberLine() + "");
                                dialog.dismiss();
                            }
                        })
                        .show();

                // Returning false reports the click as unhandled, so the framework's default click
                // handling still runs.
                return false;
            }
        });

        numberLine.setSummary(PrefUtils.getNumberLine() + "");

        charsets = this.<Preference>findPreference("charsets");

        charsets.setSummary(PrefUtils.getCharset());
        charsets.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Lists every charset name the runtime supports. availableCharsets returns a
                // sorted map, so the picker is in alphabetical order.
                Set<String> charsetName = Charset.availableCharsets().keySet();
                // Rows come from CharsetAdapter, and taps on them are delivered to onTouchItem,
                // which also stores the charset and closes this dialog.
                CharsetAdapter mAdapter = new CharsetAdapter(getActivity(), new ArrayList<String>(charsetName));
                charsetDialog = new MaterialDialog.Builder(getActivity())
                        .title(R.string.preferences_choose_charset)
                        .adapter(mAdapter, new LinearLayoutManager(getActivity()))
                        .negativeText(R.string.cancel)
                        .itemsCallbackSingleChoice(91, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // Stores the selected charset name and refreshes the summary from
                                // the stored value.
                                PrefUtils.setCharset(text.toString());
                                charsets.setSummary(PrefUtils.getCharset());
                                return false;
                            }
                        })
                        .build();
                // Kept in the static charsetDialog field so onTouchItem can dismiss it later.
                charsetDialog.show();
                return true;
            }
        });

        codePage = this.<Preference>findPreference("codepage");
        codePage.setSummary(String.valueOf(PrefUtils.getCodePage()));
        codePage.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new MaterialDialog.Builder(PrintPreferenceFragment.this.getActivity())
                        .title(R.string.preferences_code_page)
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .input("", String.valueOf(PrefUtils.getCodePage()), false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                int value;
                                try {
                                    value = Integer.parseInt(input.toString().trim());
                                    // Values above 124 are capped, so 300 is stored as 124. Text
                                    // that cannot be parsed returns without storing anything and
                                    // without a message.
                                    value = value > 124 ? 124 : value;
                                } catch (NumberFormatException ex) {
                                    return;
                                }
                                PrefUtils.setCodePage(value);
                                codePage.setSummary(String.valueOf(PrefUtils.getCodePage()));

                            }
                        })
                        .show();
                return true;
            }
        });

        context = getActivity();
        btOrder = (ListPreference) findPreference("pref_bt_order");

        // Entries and values come from the same list, so the stored value equals the displayed
        // text. The change listeners below parse that text.
        btOrder.setEntries(BluetoothPrinterService.getSSIDList2());

        btOrder.setEntryValues(BluetoothPrinterService.getSSIDList2());

        // This only enables the picker. Disabling it for other printer types is left to
        // resolveSettings.
        if (PrefUtils.getPrinterTypeOrders() == PrinterType.BLUETOOTH) {
            btOrder.setEnabled(true);
        }


        //BT Print
        btBillr = (ListPreference) findPreference("pref_bt_print");

        btBillr.setEntries(BluetoothPrinterService.getSSIDList2());

        btBillr.setEntryValues(BluetoothPrinterService.getSSIDList2());


        // With bill ESC on, a printer search starts right away. Its chooser writes to whichever
        // printer the static billPrinter flag currently selects.
        if (PrefUtils.getBillEsc() == true) {
            new SearchTask().execute("BT:");
        }

        if (PrefUtils.getPrinterTypeBills() == PrinterType.BLUETOOTH) {
            btBillr.setEnabled(true);
        }


        btBillr.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Without Epson bill ESC the whole entry text is stored. Otherwise only the part
                // inside parentheses is stored, and then a test print is sent.
                if (!PrefUtils.isBillEscEpson()) {
                    PrefUtils.setBtNameBill(newValue.toString());
                } else {
                    String name = newValue.toString();
                    try {
                        // The "(" is replaced by a marker and the text is split on it, which keeps
                        // what follows "(". The trailing ")" is then removed, so "Kitchen (ABC)"
                        // becomes "ABC".
                        name = name.replace("(", "dfjstngjsugns");
                        // A name with no "(" gives only one part, so index 1 throws. The catch
                        // prints the stack trace and nothing is stored or printed.
                        name = name.split("dfjstngjsugns")[1];
                        name = name.replace(")", "");
                        PrefUtils.setBtNameBill(name);
                        // The test print runs right after the name is saved. It uses the settings
                        // activity's context cast to SettingsOldActivity.
                        PrintStarServices printStarServices = new PrintStarServices();
                        printStarServices.printCheck((SettingsOldActivity) SettingsOldActivity.getContext());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Returning true also lets the ListPreference persist the raw entry text under its
                // own key.
                return true;
            }
        });


        btOrder.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Same rule as the bill picker: with order ESC off the full text is stored, and
                // with it on only the text inside parentheses is stored.
                if (PrefUtils.getOrderEsc() == false) {
                    PrefUtils.setBtNameOrder(newValue.toString());
                } else {
                    String name = newValue.toString();
                    name = name.replace("(", "dfjstngjsugns");
                    name = name.split("dfjstngjsugns")[1];
                    name = name.replace(")", "");
                    PrefUtils.setBtNameOrder(name);
                }
                return true;
            }
        });

        //BT Print End

        Boolean IS_USBEnabled = false;
        USBPrinterService usbPrinterService = new USBPrinterService();
        if (!usbPrinterService.checkIfUSBIsConnected()) {
            IS_USBEnabled = true;
        }


        // The XML supplies the base entries. The addPrinter calls below append options in the
        // order shown here, and that order is the order the user sees.
        final ListPreference printList = (ListPreference) this.findPreference(PrefUtils.PRINT_TYPE_BILLS);

        addPrinter(printList, R.string.USB_printer, PrinterType.USB);


        if (PrinterUtils.hasBlueTooth()) {
            addPrinter(printList, R.string.print_bluetooth, PrinterType.BLUETOOTH);
        }

        addPrinter(printList, R.string.over_ethernet, PrinterType.ETHERNET);


        if (PrinterUtils.isAOX()) {
            addPrinter(printList, R.string.print_on_pos, PrinterType.INTERNAL);
        }

        // The brand must equal "SUNMI" exactly, while the model only has to contain "V2". For
        // example, a model "V2 PRO" matches.
        if (android.os.Build.BRAND.equals("SUNMI") && android.os.Build.MODEL.contains("V2")) {
            addPrinter(printList, R.string.sunmiv2, PrinterType.SUNMIV2);
        }
        if ((android.os.Build.BRAND.equals("SUNMI") && android.os.Build.MODEL.contains("V1"))) {
            addPrinter(printList, R.string.citaqv1, PrinterType.CITAQV1);
        }

        // T1 devices get the CITAQV1 type, listed under the on-POS label.
        if (App.isT1()) {
            addPrinter(printList, R.string.print_on_pos, PrinterType.CITAQV1);
        }

        if (PrinterUtils.isPoynt()) {
            addPrinter(printList, R.string.print_on_pos, PrinterType.POYNT);
        }

        if (PrinterUtils.isWintec()) {
            addPrinter(printList, R.string.print_on_pos, PrinterType.WINTEC);
        }

        if (PrefUtils.isMC()) {
            addPrinter(printList, R.string.print_cash_machine, PrinterType.MAIN_CASH_MACHINE);
        }

        addPrinter(printList, R.string.fiskal_pro, PrinterType.VERIFONE);

        addPrinter(printList, R.string.ipos, PrinterType.IPOS);

        // The order list is built the same way but differs: it has no T1 or Poynt entry, and
        // Wintec comes before Ethernet.
        final ListPreference printListOrders = (ListPreference) this.findPreference(PrefUtils.PRINT_TYPE_ORDERS);
        addPrinter(printListOrders, R.string.USB_printer, PrinterType.USB);

        if (PrinterUtils.hasBlueTooth()) {
            addPrinter(printListOrders, R.string.print_bluetooth, PrinterType.BLUETOOTH);
        }

        if (PrinterUtils.isAOX()) {
            addPrinter(printListOrders, R.string.print_on_pos, PrinterType.INTERNAL);
        }
        
         if (android.os.Build.BRAND.equals("SUNMI") && android.os.Build.MODEL.contains("V2")) {
            addPrinter(printListOrders, R.string.sunmiv2, PrinterType.SUNMIV2);
        }
        if ((android.os.Build.BRAND.equals("SUNMI") && android.os.Build.MODEL.contains("V1"))) {
            addPrinter(printListOrders, R.string.citaqv1, PrinterType.CITAQV1);
        }
        if (PrinterUtils.isWintec()) {
            addPrinter(printListOrders, R.string.print_on_pos, PrinterType.WINTEC);
        }
        addPrinter(printListOrders, R.string.over_ethernet, PrinterType.ETHERNET);


        if (PrefUtils.isMC()) {
            addPrinter(printListOrders, R.string.print_cash_machine, PrinterType.MAIN_CASH_MACHINE);
        }

        addPrinter(printListOrders, R.string.fiskal_pro, PrinterType.VERIFONE);
        // Adding IPOS is wrapped here. Any exception only leaves that option out of the order
        // list.
        try {
            addPrinter(printListOrders, R.string.ipos, PrinterType.IPOS);
        }catch (Exception ex)
        {
            
        }

        // Opens a separate activity for choosing print groups. Returning true marks the click as
        // handled.
        this.findPreference(PrefUtils.PRINT_GROUPS_PICK).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), PrintOrdersSettings.class));
                return true;
            }
        });

        this.findPreference("pref_print_orders_groups_bill_printer").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), PrintOrdersBillPrineterSettings.class));
                return true;
            }
        });

        // Runs after both type lists are filled. The ESC block further down may then disable some
        // entries that this call enabled.
        resolveSettings();

        this.findPreference(PrefUtils.PRINT_TEST_BILLS).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The bill print type is set first, then the bill service is built. A null service
                // means no bill printer has been chosen.
                PrefUtils.setPrintType(TypePrint.BILL);
                PrinterService printService = PrinterFactory.forBills();
                if (printService == null) {
                    Toast.makeText(getActivity(), R.string.error_no_printer_chosen, Toast.LENGTH_SHORT).show();
                } else {
                    // In fiscal mode only the "BOWA" type prints a sample, through
                    // BluetoothPrinterService. Other fiscal types print nothing, and non-fiscal
                    // mode prints the service's check page.
                    if (PrefUtils.isFiskal()) {
                        String fiscalType = PrefUtils.getFiskalType();
                        switch (fiscalType) {
                            case "BOWA":
                                BluetoothPrinterService bluetoothPrinterService = new BluetoothPrinterService();
                                bluetoothPrinterService.printExample();
                                break;
                        }
                    } else {
                        printService.printCheck(getActivity());
                    }
                }
                return true;
            }
        });

        findPreference(PrefUtils.PRINT_BILLS_IP).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                final String something = (String) newValue;
                if (something == null || something.length() < 7) return false;

                // For VERIFONE a port is asked for first. The IP, print type and license check all
                // happen only after a non-empty port is entered.
                if (PrefUtils.getPrinterTypeBills().equals(PrinterType.VERIFONE)) {

                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.port)
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .input(PrefUtils.getPortTerminal(), "", false, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence port) {
                                    if (port.toString().isEmpty()) return;
                                    PrefUtils.setPort(port.toString());
                                    PrefUtils.setPrintBillsIP(something);
                                    PrefUtils.setPrintType(TypePrint.BILL);
                                    // Checks the printer in the background. BILL is set just
                                    // before it, so the task stores the result for the bill
                                    // printer.
                                    new PrinterLicenseTask(something, PrefUtils.getPrinterTypeBills())
                                            .execute();
                                }
                            }).show();
                } else {
                    PrefUtils.setPrintBillsIP(something);
                    PrefUtils.setPrintType(TypePrint.BILL);
                    new PrinterLicenseTask(something, PrefUtils.getPrinterTypeBills())
                            .execute();
                }
                // Returning false stops the framework from saving the text. The IP is kept only
                // through setPrintBillsIP, so on the VERIFONE path it is saved only once a port is
                // given.
                return false;
            }
        });

        findPreference(PrefUtils.PRINT_ORDERS_IP).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                final String something = (String) newValue;
                if (something == null || something.length() < 7) return false;

                // ORDERS is set before the task starts, so PrinterLicenseTask stores its result
                // under the order printer.
                PrefUtils.setPrintOrdersIP(something);
                PrefUtils.setPrintType(TypePrint.ORDERS);
                new PrinterLicenseTask(something, PrefUtils.getPrinterTypeBills())
                        .execute();

                // As with bills, the framework does not save the value. PrefUtils holds the order
                // IP.
                return false;
            }
        });

        findPreference(PrefUtils.PRINT_TEST_ORDERS).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Same test flow as for bills, but with no fiscal branch: it either shows the
                // no-printer toast or prints the order service's check page.
                PrefUtils.setPrintType(TypePrint.ORDERS);
                PrinterService printService = PrinterFactory.forOrders();
                if (printService == null) {
                    Toast.makeText(getActivity(), R.string.error_no_printer_chosen, Toast.LENGTH_SHORT).show();
                } else {
                    printService.printCheck(getActivity());
                }
                return true;
            }
        });


        // Wrapped because findPreference returns null when the key is absent. The empty catch then
        // simply leaves the entry without a click handler.
        try {
            findPreference(PrefUtils.FISKAL_SETTINGS).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), FiskalSettings.class);
                    startActivity(intent);
                    return true;
                }
            });
        } catch (Exception ex) {

        }

        findPreference(PrefUtils.PRINT_LOGO_PATH).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The logo is picked in a dialog fragment, tagged so the fragment manager can
                // identify it.
                new PrintLogoChooserDialog(getActivity()).show(getFragmentManager(), "LOGO_CHOOSER");
                return true;
            }
        });

        // Basic mode strips every order-related entry. Each removal has its own try, so a key that
        // is already gone does not stop the rest. Only the last attempt logs its failure.
        if (PrefUtils.isBasic()) {
            try {
                getPreferenceScreen().removePreference(findPreference("pref_order_esc2"));
            } catch (Exception ex) {
            }

            try {
                getPreferenceScreen().removePreference(findPreference("velikost_order"));
            } catch (Exception ex) {
            }

            try {
                getPreferenceScreen().removePreference(findPreference("pref_print_orders"));
            } catch (Exception ex) {
            }

            try {
                getPreferenceScreen().removePreference(findPreference("cut_order"));
            } catch (Exception ex) {
            }

            try {
                getPreferenceScreen().removePreference(findPreference("odsazeni_order"));
            } catch (Exception ex) {
            }

            try {
                getPreferenceScreen().removePreference(findPreference("sirka_order"));
            } catch (Exception ex) {
            }

            try {
                getPreferenceScreen().removePreference(findPreference("pref_print_orders_category"));
            } catch (Exception ex) {
            }

            try {
                getPreferenceScreen().removePreference(findPreference("pref_order_esc"));
            } catch (Exception ex) {
            }

            try {
                getPreferenceScreen().removePreference(findPreference("pref_print_printer_type_orders"));
            } catch (Exception ex) {
            }

            try {
                getPreferenceScreen().removePreference(findPreference("pref_bt_order"));
            } catch (Exception ex) {
            }

            try {
                getPreferenceScreen().removePreference(findPreference("pref_print_orders_ip"));
            } catch (Exception ex) {
            }

            try {
                getPreferenceScreen().removePreference(findPreference("pref_print_orders_validate"));
            } catch (Exception ex) {
            }

            try {
                getPreferenceScreen().removePreference(findPreference("pref_print_orders_groups"));
            } catch (Exception ex) {
            }

            try {
                getPreferenceScreen().removePreference(findPreference("pref_print_orders_groups_bill_printer"));
            } catch (Exception ex) {
            }

            try {
                getPreferenceScreen().removePreference(findPreference("pref_print_orders_print_twice"));
            } catch (Exception ex) {
            }

            try {
                getPreferenceScreen().removePreference(findPreference("pref_print_orders_test"));
            } catch (Exception ex) {
            }

            try {
                // "pref_print_orders" was already removed above, so this second attempt finds
                // nothing to remove.
                getPreferenceScreen().removePreference(findPreference("pref_print_orders"));
            } catch (Exception ex) {
                App.logE(ex);
            }
        }

        ((CheckBoxPreference) findPreference("pref_bill_esc2")).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The value is saved through PrefUtils, and returning true lets the checkbox
                // persist it too. Only switching the flag off reruns resolveSettings. Switching it
                // on changes no enabled states until the next type change or the next time the
                // screen is built.
                PrefUtils.setBillEsc((boolean) newValue);
                if (PrefUtils.getBillEsc() == false) {
                    resolveSettings();
                }
                return true;
            }
        });

        // Wrapped because "pref_order_esc2" is removed in basic mode. Setting a listener on the
        // null result then throws, and the catch skips it.
        try {
            ((CheckBoxPreference) findPreference("pref_order_esc2")).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    PrefUtils.setOrderEsc((boolean) newValue);
                    if (PrefUtils.getOrderEsc() == false) {
                        resolveSettings();
                    }
                    return true;
                }
            });
        } catch (Exception ex) {
        }

        try {

            // With order ESC on, the order Bluetooth, IP and validation entries are disabled.
            // Otherwise they follow the printer type through resolveSettings.
            if (PrefUtils.getOrderEsc() == false) {
                resolveSettings();
            } else {
                btOrder.setEnabled(false);
                this.findPreference(PrefUtils.PRINT_ORDERS_IP).setEnabled(false);
                this.findPreference(PrefUtils.PRINT_VALIDATE_ORDERS).setEnabled(false);
            }

            if (PrefUtils.getBillEsc() == false) {
                // This second resolveSettings call can re-enable the order IP and validation
                // entries for network order types. The following lines disable them again when
                // order ESC is on.
                resolveSettings();
                if (PrefUtils.getOrderEsc()) {
                    btOrder.setEnabled(false);
                    this.findPreference(PrefUtils.PRINT_ORDERS_IP).setEnabled(false);
                    this.findPreference(PrefUtils.PRINT_VALIDATE_ORDERS).setEnabled(false);
                }
            } else {
                // With bill ESC on, the bill Bluetooth, IP and validation entries are disabled,
                // overriding resolveSettings, which would enable the bill picker in that case.
                btBillr.setEnabled(false);
                this.findPreference(PrefUtils.PRINT_BILLS_IP).setEnabled(false);
                this.findPreference(PrefUtils.PRINT_VALIDATE_BILLS).setEnabled(false);
            }


        } catch (Exception ex) {

        }


        // On V1 devices the bill-cut option is always greyed out, whatever printer is chosen.
        if (App.isV1()) {
            findPreference("cut_bill").setEnabled(false);
        }

    }

    /**
     * Called by CharsetAdapter when a row is tapped. It stores the charset, refreshes the summary
     * and closes the picker opened by the charsets preference.
     */
    @Override
    public void onTouchItem(int position, String item) {
        PrefUtils.setCharset(item);
        charsets.setSummary(PrefUtils.getCharset());
        // Wrapped in case charsetDialog is already null, for example after an earlier tap cleared
        // it. The exception is printed and the method carries on.
        try {
            charsetDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Cleared so the static field does not keep a closed dialog alive.
        charsetDialog = null;
    }

    /**
     * Asks USBPrinterService for permission to use the picked device. Result 0 shows "refused",
     * result 1 stores vendor and product ids, and any other result does nothing.
     */
    @Override
    public void onUSBChoosed(int position, UsbDevice item) {
        USBPrinterService usbPrinterService = new USBPrinterService();
        int result = usbPrinterService.hasConnectionPermition(SettingsOldActivity.getContext(), item);
        switch (result) {
            case 0:
                Toast.makeText(App.getContext(), R.string.refused, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(App.getContext(), R.string.permission_garanted, Toast.LENGTH_SHORT).show();
                // The vendor id is parsed from element 1 of aa and the product id from element 0.
                // An element that is not numeric throws NumberFormatException here.
                PrefUtils.setVendorId(Integer.parseInt(aa[1]));
                PrefUtils.setProductID(Integer.parseInt(aa[0]));
                break;
        }

    }


    @Override
    public void onResume() {
        // Registered here and unregistered in onPause, so changes made while the screen is not in
        // the foreground are not handled by this fragment.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        super.onResume();

        // Removes the parent container's padding so the preference list reaches the edges.
        if (getView() != null) {
            View parent = (View) getView().getParent();
            if (parent != null)
                parent.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Derives which dependent entries are usable from the stored bill and order printer types and
     * the ESC flags. Each setEnabled is wrapped because findPreference returns null for keys
     * removed in basic mode.
     */
    private void resolveSettings() {
        // The bill Bluetooth picker is enabled when the bill type is BLUETOOTH or when bill ESC is
        // on.
        if (PrinterType.BLUETOOTH.equals(PrefUtils.getPrinterTypeBills()) || PrefUtils.getBillEsc()) {
            try {
                this.findPreference("pref_bt_print").setEnabled(true);
            } catch (Exception ex) {
            }
        } else {
            try {
                this.findPreference("pref_bt_print").setEnabled(false);
            } catch (Exception ex) {
            }
        }


        boolean ordersBluetooth = PrinterType.BLUETOOTH.equals(PrefUtils.getPrinterTypeOrders());
        try {
            if (ordersBluetooth) {
                this.findPreference("pref_bt_order").setEnabled(true);
            } else {
                this.findPreference("pref_bt_order").setEnabled(false);
            }
        } catch (Exception ex) {
        }

        // Only network-style bill printers (ETHERNET, VERIFONE, IPOS) use the IP address and
        // validation entries. For any other type both are disabled.
        if (
                PrinterType.ETHERNET.equals(PrefUtils.getPrinterTypeBills()) ||
                        PrinterType.VERIFONE.equals(PrefUtils.getPrinterTypeBills()) ||
                        PrinterType.IPOS.equals(PrefUtils.getPrinterTypeBills())
                ) {
            try {
                this.findPreference(PrefUtils.PRINT_BILLS_IP).setEnabled(true);
            } catch (Exception ex) {
            }
            try {
                this.findPreference(PrefUtils.PRINT_VALIDATE_BILLS).setEnabled(true);
            } catch (Exception ex) {
            }
        } else {
            try {
                this.findPreference(PrefUtils.PRINT_BILLS_IP).setEnabled(false);
            } catch (Exception ex) {

            }
            try {
                this.findPreference(PrefUtils.PRINT_VALIDATE_BILLS).setEnabled(false);
            } catch (Exception ex) {

            }
        }

        // A cash-machine bill printer disables logo, header, footer and test print. Print-twice is
        // enabled in both branches.
        if (PrinterType.MAIN_CASH_MACHINE.equals(PrefUtils.getPrinterTypeBills())) {
            try {
                this.findPreference(PrefUtils.PRINT_LOGO_BILL).setEnabled(false);
            } catch (Exception ex) {

            }
            try {
                this.findPreference(PrefUtils.PRINT_HEADER).setEnabled(false);
            } catch (Exception ex) {

            }
            try {
                this.findPreference(PrefUtils.PRINT_FOOTER).setEnabled(false);
            } catch (Exception ex) {

            }
            try {
                this.findPreference(PrefUtils.PRINT_TWICE_BILL).setEnabled(true);
            } catch (Exception ex) {

            }
            try {
                this.findPreference(PrefUtils.PRINT_TEST_BILLS).setEnabled(false);
            } catch (Exception ex) {
            }

        } else {
            try {
                this.findPreference(PrefUtils.PRINT_LOGO_BILL).setEnabled(true);
            } catch (Exception ex) {

            }
            try {
                this.findPreference(PrefUtils.PRINT_HEADER).setEnabled(true);
            } catch (Exception ex) {

            }
            try {
                this.findPreference(PrefUtils.PRINT_FOOTER).setEnabled(true);
            } catch (Exception ex) {

            }
            try {
                this.findPreference(PrefUtils.PRINT_TWICE_BILL).setEnabled(true);
            } catch (Exception ex) {

            }
            try {
                this.findPreference(PrefUtils.PRINT_TEST_BILLS).setEnabled(true);
            } catch (Exception ex) {
            }

        }


        // The order Bluetooth picker is enabled only when the order type is Bluetooth.
        if (PrinterType.BLUETOOTH.equals(PrefUtils.getPrinterTypeOrders())) {
            try {
                this.findPreference("pref_bt_order").setEnabled(true);
            } catch (Exception ex) {

            }
        }


        // Applies the same network rule to the order IP and validation entries.
        if (
                PrinterType.ETHERNET.equals(PrefUtils.getPrinterTypeOrders()) ||
                        PrinterType.VERIFONE.equals(PrefUtils.getPrinterTypeOrders()) ||
                        PrinterType.IPOS.equals(PrefUtils.getPrinterTypeOrders())
                ) {

            try {
                this.findPreference(PrefUtils.PRINT_ORDERS_IP).setEnabled(true);
            } catch (Exception ex) {

            }
            try {
                this.findPreference(PrefUtils.PRINT_VALIDATE_ORDERS).setEnabled(true);
            } catch (Exception ex) {

            }
        } else {
            try {
                this.findPreference(PrefUtils.PRINT_ORDERS_IP).setEnabled(false);
            } catch (Exception ex) {

            }
            try {
                this.findPreference(PrefUtils.PRINT_VALIDATE_ORDERS).setEnabled(false);
            } catch (Exception ex) {

            }
        }

        // A cash-machine order printer disables the order test print and group picking. Every
        // other type enables both.
        if (PrinterType.MAIN_CASH_MACHINE.equals(PrefUtils.getPrinterTypeOrders())) {
            try {
                this.findPreference(PrefUtils.PRINT_TEST_ORDERS).setEnabled(false);
            } catch (Exception ex) {

            }
            try {
                this.findPreference(PrefUtils.PRINT_GROUPS_PICK).setEnabled(false);
            } catch (Exception ex) {
            }
        } else {
            try {
                this.findPreference(PrefUtils.PRINT_GROUPS_PICK).setEnabled(true);
            } catch (Exception ex) {

            }
            try {
                this.findPreference(PrefUtils.PRINT_TEST_ORDERS).setEnabled(true);
            } catch (Exception ex) {
            }

        }


    }


    /**
     * Copies the current entries and values, appends one label and one value, and writes both
     * arrays back, so index i of one array still matches index i of the other. For example, adding
     * USB to entries [A] with values [X] gives [A, USB label] with values [X, USB]. A list whose
     * arrays are null makes Collections.addAll throw.
     */
    private void addPrinter(ListPreference listPreference, int title, PrinterType type) {
        List<CharSequence> entriesList = new ArrayList<>();
        Collections.addAll(entriesList, listPreference.getEntries());
        entriesList.add(getString(title));
        listPreference.setEntries(entriesList.toArray(new CharSequence[entriesList.size()]));

        List<CharSequence> entryValuesList = new ArrayList<>();
        Collections.addAll(entryValuesList, listPreference.getEntryValues());
        // Stores the enum constant name, which onSharedPreferenceChanged turns back into a
        // PrinterType with valueOf.
        entryValuesList.add(type.name());
        listPreference.setEntryValues(entryValuesList.toArray(new CharSequence[entryValuesList.size()]));
    }

    /**
     * Works like addPrinter but takes a raw label and id, and catches the failure from null arrays
     * so that an empty list starts fresh.
     */
    private void addUSBDevice(ListPreference listPreference, String string, String id) {
        List<CharSequence> entriesList = new ArrayList<>();
        try {
            Collections.addAll(entriesList, listPreference.getEntries());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        entriesList.add(string);
        listPreference.setEntries(entriesList.toArray(new CharSequence[entriesList.size()]));

        List<CharSequence> entryValuesList = new ArrayList<>();
        try {
            Collections.addAll(entryValuesList, listPreference.getEntryValues());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        entryValuesList.add(id);
        listPreference.setEntryValues(entryValuesList.toArray(new CharSequence[entryValuesList.size()]));
    }

    /**
     * Handles changes to the bill and order printer types by running a printer search or applying
     * the type and refreshing enabled states. It then offers USB device choice for USB types and
     * applies the fiscal lock.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (PrefUtils.PRINT_TYPE_BILLS.equals(key) || PrefUtils.PRINT_TYPE_ORDERS.equals(key)) {
            Preference preference = this.findPreference(key);
            if (preference instanceof ListPreference) {
                String value = ((ListPreference) preference).getValue();
                // The stored value is upper-cased and parsed as a PrinterType. Values written by
                // addPrinter are already enum names, so they parse unchanged.
                PrinterType type = PrinterType.valueOf(value.toUpperCase());
                if (PrefUtils.PRINT_TYPE_BILLS.equals(key)) {
                    // Without Epson bill ESC, a search starts with a prefix based on the stored
                    // bill type: "TCP:" for Ethernet, "BT:" for Bluetooth, "USB:" for USB. Any
                    // other type leaves the prefix null.
                    if (!PrefUtils.isBillEscEpson()) {
                        billPrinter = true;
                        String name = null;
                        switch (PrefUtils.getPrinterTypeBills()) {
                            case ETHERNET:
                                name = "TCP:";
                                break;
                            case BLUETOOTH:
                                name = "BT:";
                                break;
                            case USB:
                                name = "USB:";
                                break;
                        }
                        // billPrinter was set to true just before this, so the name the chooser
                        // picks is written to the bill printer.
                        new SearchTask().execute(name);
                    } else {
                        // With Epson bill ESC no search runs. The type is stored directly, and the
                        // Bluetooth picker is enabled only for BLUETOOTH.
                        PrefUtils.setPrinterTypeBills(type);
                        if (PrinterType.BLUETOOTH.equals(type)) {
                            btBillr.setEnabled(true);
                        } else {
                            btBillr.setEnabled(false);
                        }
                    }
                } else {
                    if (!PrefUtils.isOrderEscEpson()) {
                        // Marks the search result for the order printer. The prefix mapping is the
                        // same as for bills, just listed in a different order.
                        billPrinter = false;
                        String name = null;
                        switch (PrefUtils.getPrinterTypeOrders()) {
                            case ETHERNET:
                                name = "TCP:";
                                break;
                            case USB:
                                name = "USB:";
                                break;
                            case BLUETOOTH:
                                name = "BT:";
                                break;
                        }
                        new SearchTask().execute(name);
                    } else {
                        // Same direct path as for bills, but it stores the order type and toggles
                        // the order Bluetooth picker.
                        PrefUtils.setPrinterTypeOrders(type);
                        if (PrinterType.BLUETOOTH.equals(type)) {
                            btOrder.setEnabled(true);
                        } else {
                            btOrder.setEnabled(false);
                        }
                    }
                }
            }
            // Runs after either type change so the IP, Bluetooth and test entries match the new
            // type.
            resolveSettings();
        }

        if (PrefUtils.PRINT_TYPE_ORDERS.equals(key)) {
            // Choosing USB for orders shows the attached USB devices in a chooser. If no USB
            // printer is detected, a toast asks for the cable instead.
            if (PrefUtils.getPrinterTypeOrders().equals(PrinterType.USB)) {
                if (new USBPrinterService().checkIfUSBIsConnected()) {
                    USBAdapter usbAdapter = new USBAdapter(getActivity(), new USBPrinterService().getDeviceList());
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.preferences_choose_usb)
                            .adapter(usbAdapter, new LinearLayoutManager(getActivity()))
                            .negativeText(R.string.cancel)
                            .show();
                } else {
                    Toast.makeText(getActivity(), R.string.usb_cable, Toast.LENGTH_LONG).show();
                }
            }
        }

        if (PrefUtils.PRINT_TYPE_BILLS.equals(key)) {
            // The same USB chooser, shown for the bill type.
            if (PrefUtils.getPrinterTypeBills().equals(PrinterType.USB)) {
                if (new USBPrinterService().checkIfUSBIsConnected()) {
                    USBAdapter usbAdapter = new USBAdapter(getActivity(), new USBPrinterService().getDeviceList());
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.preferences_choose_usb)
                            .adapter(usbAdapter, new LinearLayoutManager(getActivity()))
                            .negativeText(R.string.cancel)
                            .show();
                } else {
                    Toast.makeText(getActivity(), R.string.usb_cable, Toast.LENGTH_LONG).show();
                }
            }
        }
        // This runs on every preference change while isFiskal() is true, not only when the fiscal
        // type key changes. The case label matches the stored string "BOWA". It forces
        // Bluetooth bill printing and locks the IP, validation, type and print-twice settings.
        if (PrefUtils.PRINT_FISKAL_TYPE.equals(key) || PrefUtils.isFiskal()) {
            switch (PrefUtils.getFiskalType()) {
                case "BOWA":
                    PrefUtils.setPrinterTypeBills(PrinterType.BLUETOOTH);
                    findPreference(PrefUtils.PRINT_BILLS_IP).setEnabled(false);
                    findPreference(PrefUtils.PRINT_VALIDATE_BILLS).setEnabled(false);
                    findPreference(PrefUtils.PRINT_TYPE_BILLS).setEnabled(false);
                    findPreference(PrefUtils.PRINT_TWICE_BILL).setEnabled(false);
                    break;
            }
        }

        if (PrefUtils.PRINT_HEADER.equals(key)) {
            PrefUtils.isFiskal();
        }
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume. After this, the fragment no longer reacts to
        // preference changes.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    /**
     * Looks up a printer's MAC address from its IP in the background and records it as the local
     * printer for the current print type. It is an inner class so it can use the fragment's
     * activity.
     */
    class PrinterLicenseTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Result codes passed from doInBackground to onPostExecute. They are compared with equals
         * there, and each one selects a toast message.
         */
        final private Integer BAD_IP = 0;
        final private Integer NOT_VALID = 1;
        final private Integer ERROR_CONNECT = 2;
        final private Integer OKAY = 3;
        final private Integer ALREADY_LOCAL = 4;
        final private Integer CHECK_PRINTER = 5;

        private String mIp;
        private PrinterType mType;


        public PrinterLicenseTask(String ip, PrinterType type) {
            mIp = ip;
            mType = type;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // An empty IP is rejected only for ETHERNET. Values coming from the IP listeners are
            // already at least 7 characters long.
            if (mIp.isEmpty() && PrinterType.ETHERNET == mType) {
                return BAD_IP;
            }
            String mac;
            try {
                // If the MAC lookup throws, a test print is sent instead through the service for
                // the current print type. The result is CHECK_PRINTER, or BAD_IP if no service
                // exists.
                mac = PrinterLicenseAPI.getMac(mIp);
            } catch (Exception ex) {
                if (PrefUtils.getPrintType() == TypePrint.ORDERS) {
                    PrinterService printService = PrinterFactory.forOrders();
                    if (printService == null) {
                        return BAD_IP;
                    } else {
                        printService.printCheck(getActivity());
                        return CHECK_PRINTER;
                    }
                } else {
                    PrinterService printService = PrinterFactory.forBills();
                    if (printService == null) {
                        return BAD_IP;
                    } else {
                        printService.printCheck(getActivity());
                        return CHECK_PRINTER;
                    }
                }

            }

            // For non-Ethernet types the MAC is stored without any duplicate check, and the result
            // is OKAY.
            if (PrinterType.ETHERNET != mType) {

                if (PrefUtils.getPrintType() == TypePrint.ORDERS) {
                    PrefUtils.setLocalPrinterOrder(mac);
                } else {
                    PrefUtils.setLocalPrinterPay(mac);
                }

                return OKAY;
            }

            // For Ethernet, a MAC equal to the one already stored returns ALREADY_LOCAL and
            // nothing is rewritten. For example, stored "AA" with lookup "AA" gives ALREADY_LOCAL,
            // while lookup "BB" stores "BB" and returns OKAY.
            if (PrefUtils.getPrintType() == TypePrint.ORDERS) {
                if (PrefUtils.getLocalPrinterOrder().equals(mac)) {
                    return ALREADY_LOCAL;
                }
            } else {
                if (PrefUtils.getLocalPrinterPay().equals(mac)) {
                    return ALREADY_LOCAL;
                }
            }

            Log.d("PRINTER_VALIDATE", "mac: " + mac);

            if (PrefUtils.getPrintType() == TypePrint.ORDERS) {
                PrefUtils.setLocalPrinterOrder(mac);
            } else {
                PrefUtils.setLocalPrinterPay(mac);
            }

            return OKAY;
        }


        @Override
        protected void onPostExecute(Integer result) {
            // Maps each result code to a toast. Any exception in this step, such as from
            // getActivity() returning null once the fragment is detached, is swallowed and no
            // toast appears.
            Log.d("PRINTER_VALIDATE", "result: " + result);
            try {
                if (result.equals(BAD_IP)) {
                    Toast.makeText(SettingsOldActivity.getContext(), getActivity().getString(R.string.printer_validation_bad_ip), Toast.LENGTH_LONG).show();
                } else if (result.equals(NOT_VALID)) {
                    Toast.makeText(App.getContext(), getActivity().getString(R.string.printer_validation_not_valid), Toast.LENGTH_LONG).show();
                } else if (result.equals(ERROR_CONNECT)) {
                    Toast.makeText(App.getContext(), getActivity().getString(R.string.printer_validation_error_connect), Toast.LENGTH_LONG).show();
                } else if (result.equals(OKAY)) {
                    // The OKAY message is shown through the application context first, with the
                    // settings activity's context as a fallback if that fails.
                    try {
                        Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.printer_validation_okay), Toast.LENGTH_LONG).show();
                    } catch (Exception ex) {
                        Toast.makeText(SettingsOldActivity.getContext(), App.getContext().getResources().getString(R.string.printer_validation_okay), Toast.LENGTH_LONG).show();
                    }
                } else if (result.equals(ALREADY_LOCAL)) {
                    Toast.makeText(App.getContext(), getActivity().getString(R.string.printer_validation_already_local), Toast.LENGTH_LONG).show();
                } else if (result.equals(CHECK_PRINTER)) {
                    Toast.makeText(App.getContext(), getActivity().getString(R.string.check_the_printer), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(App.getContext(), getActivity().getString(R.string.printer_validation_error_connect), Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Shows a progress dialog and then a chooser over the static array. Both dialogs use
     * SettingsOldActivity's context, so a task must be created while that activity's context is
     * available.
     */
    private static class SearchTask extends AsyncTask<String, Void, Void> {
        /**
         * The progress dialog is built when the field is initialised and shown by the constructor,
         * so it is already visible before execute() is called.
         */
        private MaterialDialog mattt = new MaterialDialog.Builder(SettingsOldActivity.getContext())
                .progress(true, 100)
                .progressIndeterminateStyle(false)
                .canceledOnTouchOutside(false)
                .title(R.string.search)
                .build();


        public SearchTask() {
            mattt.show();
        }

        @Override
        protected void onPostExecute(Void feed) {
            // The progress dialog is closed before the list is shown. Any failure while building
            // or showing the chooser is only printed.
            mattt.dismiss();
            try {
                new MaterialDialog.Builder(SettingsOldActivity.getContext())
                        .title(R.string.choose_star_printer)
                        .items(array)
                        .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(final MaterialDialog dialog, final View v, int which, final CharSequence text) {
                                // Takes the text between the parentheses of the chosen entry, so
                                // "Bar (XYZ)" becomes "XYZ". An entry without "(" throws here,
                                // inside the click callback.
                                String name = array[which];
                                name = name.replace("(", "dfjstngjsugns");
                                name = name.split("dfjstngjsugns")[1];
                                name = name.replace(")", "");
                                // Reads the static billPrinter flag when the user taps, not when
                                // the task was started.
                                if (billPrinter) {
                                    PrefUtils.setBtNameBill(name);
                                } else {
                                    PrefUtils.setBtNameOrder(name);
                                }
                                return false;
                            }
                        }).show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Does no background work and returns at once, so onPostExecute follows almost immediately
         * after the progress dialog appears.
         */
        @Override
        protected Void doInBackground(String... params) {
            return null;
        }
    }

}
