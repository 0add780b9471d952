/*
 * Builds the payment-terminal settings screen from a preference resource and keeps each entry's
 * summary and enabled state in step with values stored through PrefUtils. Every change listener
 * saves the new value through PrefUtils itself and returns false, so the framework does not store
 * it, and summaries and enabled flags are then updated by hand. Whether the IP, port, Bluetooth
 * and connection entries are enabled depends on three stored values together: whether the terminal
 * is used, its type string, and its connection kind. A click entry opens a dialog that starts a
 * connection test or a terminal update. Static helpers show and dismiss a progress dialog kept in
 * one shared static field.
 */
package cz.pelraren.pexeso.ui.fragment.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.Entity.BluetoothDeviceEntity;
import cz.pelraren.pexeso.core.print.service.BluetoothPrinterService;
import cz.pelraren.pexeso.core.utils.mPOS.mPOSValuest;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.settings.SettingsOldActivity;

public class PaymentTerminalFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Must run before any findPreference call below. Each lookup is cast to a specific
        // preference type, so every key must exist in this resource with a matching type, or
        // onCreate throws.
        addPreferencesFromResource(R.xml.prefs_payment_terminal);

        //************* ip addresses
        final EditTextPreference ip = (EditTextPreference) findPreference("ip_terminal");
        // The summary is read from PrefUtils, not from the preference's own saved value, because
        // the listener below never lets the framework persist the edit.
        ip.setSummary(PrefUtils.getIpTerminal());
        ip.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning false below stops the framework from saving the edit, so this call is
                // where the value is kept. The summary is set by hand for the same reason.
                PrefUtils.setIpTerminall(newValue.toString());
                preference.setSummary(newValue.toString());
                return false;
            }
        });

        //*************** port terminals
        final EditTextPreference port = (EditTextPreference) findPreference("port_terminal");
        port.setSummary(PrefUtils.getPortTerminal());
        port.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Same pattern as the IP entry: store through PrefUtils, copy the value into the
                // summary, return false.
                PrefUtils.setPortTerminall(newValue.toString());
                preference.setSummary(newValue.toString());
                return false;
            }
        });

        //****************  Mac address
        final ListPreference bt = (ListPreference) findPreference("mac_terminal");
        bt.setSummary(PrefUtils.getMACTerminal());

        // The choices are rebuilt each time the fragment is created. Names become the visible
        // entries and addresses become the stored values, paired by index, so the two arrays must
        // line up one to one.
        BluetoothDeviceEntity deviceEntity = BluetoothPrinterService.getSSIDList3();
        bt.setEntries(deviceEntity.getNames());
        bt.setEntryValues(deviceEntity.getAddresses());

        bt.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the entry value, an address, so the summary shows the address rather
                // than the device name.
                PrefUtils.setMACTerminal((String) newValue);
                bt.setSummary((String) newValue);
                return false;
            }
        });

        //********************  try connection with terminal
        final Preference outCondition = findPreference("try_terminal");
        outCondition.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                int str;

                // Picks the neutral button label. Only a used terminal whose type string maps to
                // the update label gets it. Every other case, including an unknown type string or
                // an unused terminal, gets the cancel label.
                if (PrefUtils.isTerminalUsed()){
                    switch(PrefUtils.getTypePaymentTerminal()) {
                        case "Ingenico":
                            str = R.string.update;
                            break;
                        case "CUE":
                            str = R.string.cancel;
                            break;
                        default:
                            str = R.string.cancel;
                            break;
                    }
                } else {
                    str = R.string.cancel;
                }


                // The dialog is built on the context returned by the static
                // SettingsOldActivity.getContext(), not on this fragment's activity. The casts in
                // both handlers assume that context is a SettingsOldActivity.
                MaterialDialog dialog = new MaterialDialog.Builder(SettingsOldActivity.getContext())
                        .title(R.string.action)
                        .positiveText(R.string.try_conncetion)
                        .neutralText(str)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // The connection test takes over the terminal, as the till's
                                // start does, so crash reporting is turned off first.
                                if (PrefUtils.isTerminalUsed() && PrefUtils.getTypePaymentTerminal().equals("Ingenico")) {
                                    App.disableMint();
                                }
                                // In both handlers the activity is registered with mPOSValuest
                                // before getsMPOS() is called; keep that order.
                                mPOSValuest.setActivity((SettingsOldActivity)SettingsOldActivity.getContext());
                                mPOSValuest.getsMPOS().startTerminalSettings();
                            }
                        })
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // The neutral handler works only when the terminal is used and has
                                // the update-capable type; otherwise the button just cancels.
                                switch(PrefUtils.getTypePaymentTerminal()) {
                                    case "Ingenico":
                                        if (!PrefUtils.isTerminalUsed()) {
                                            break;
                                        }
                                        App.disableMint();

                                        // The wait dialog appears before the update starts. It is
                                        // cancelable(false), autoDismiss(false) and has no
                                        // buttons, so only dismistakeProgress closes it.
                                        makeProgress();
                                        mPOSValuest.setActivity((SettingsOldActivity)SettingsOldActivity.getContext());
                                        mPOSValuest.getsMPOS().update();
                                        break;
                                    case "CUE":
                                        break;
                                    default:
                                        break;
                                }
                            }
                        })
                        .show();

                // Returning false reports the click as not consumed by this listener.
                return false;
            }
        });


        //********************* type off conection
        final ListPreference connection = (ListPreference) findPreference("conection_payment_terminal");
        connection.setSummary(PrefUtils.getConnectionTerminal());
        connection.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The enabled states below read back the value just stored, so they follow
                // newValue. For example, choosing "Bluetooth" enables only the Bluetooth list and
                // disables IP and port. Any value other than the two named ones disables all
                // three.
                PrefUtils.setConnectionTerminal(newValue.toString());
                preference.setSummary(newValue.toString());
                if (PrefUtils.getConnectionTerminal().equals("Ethernet")){
                    port.setEnabled(true);
                    ip.setEnabled(true);
                    bt.setEnabled(false);
                } else if (PrefUtils.getConnectionTerminal().equals("Bluetooth")){
                    bt.setEnabled(true);
                    port.setEnabled(false);
                    ip.setEnabled(false);
                } else{
                    bt.setEnabled(false);
                    port.setEnabled(false);
                    ip.setEnabled(false);
                }

                return false;
            }
        });



        final CheckBoxPreference valide = (CheckBoxPreference) findPreference("use_payment_terminal");
        valide.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Because the listener returns false, the checkbox would not toggle by itself, so
                // it is set by hand after the flag is saved.
                Boolean b = (Boolean) newValue;
                PrefUtils.setTerminalUsed(b);
                valide.setChecked(b);
                // Both blocks run in turn, and the second overrides the Bluetooth state set by the
                // first. Traced: checked with the compared type string gives connection on and
                // Bluetooth off, with IP and port on only for Ethernet. Checked with any other
                // type gives IP, port and connection off and Bluetooth on. Unchecked also gives
                // IP, port and connection off and Bluetooth on.
                if (b == true) {
                    if (PrefUtils.getTypePaymentTerminal().equals("Fiskal pro")){
                        if (PrefUtils.getConnectionTerminal().equals("Ethernet")){
                            port.setEnabled(true);
                            ip.setEnabled(true);
                            bt.setEnabled(false);
                        } else {
                            bt.setEnabled(false);
                            port.setEnabled(false);
                            ip.setEnabled(false);
                        }
                    } else {
                        bt.setEnabled(false);
                        port.setEnabled(false);
                        ip.setEnabled(false);
                    }
                } else {
                    bt.setEnabled(false);
                    port.setEnabled(false);
                    ip.setEnabled(false);
                }
                if (b == true) {
                    if (PrefUtils.getTypePaymentTerminal().equals("Fiskal pro")) {
                        bt.setEnabled(false);
                        connection.setEnabled(true);
                    } else {
                        bt.setEnabled(true);
                        connection.setEnabled(false);
                    }
                } else {
                    bt.setEnabled(true);
                    connection.setEnabled(false);
                }
                return false;
            }
        });


        //********************  type of terminals
        final ListPreference type = (ListPreference) findPreference("type_payment_terminal");
        type.setSummary(PrefUtils.getTypePaymentTerminal());
        type.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The compared type turns the connection list on and enables IP and port only when
                // the stored connection is Ethernet; with another connection they keep their
                // current state. Any other type disables connection, IP and port and enables
                // Bluetooth. The usage flag is not consulted here.
                PrefUtils.setTypePaymentTerminal(newValue.toString());
                preference.setSummary(newValue.toString());
                if (newValue.toString().equals("Fiskal pro")){
                    connection.setEnabled(true);
                    if (PrefUtils.getConnectionTerminal().equals("Ethernet")){
                        port.setEnabled(true);
                        ip.setEnabled(true);
                    }
                    bt.setEnabled(false);
                } else {
                    connection.setEnabled(false);
                    port.setEnabled(false);
                    ip.setEnabled(false);
                    bt.setEnabled(true);
                }
                return false;
            }
        });


        // Sets the starting states from stored values. IP and port start on only for a used
        // terminal of the compared type with an Ethernet connection. The Bluetooth list's enabled
        // state is not set here and keeps its resource default.
        if (PrefUtils.isTerminalUsed()){

                if(PrefUtils.getTypePaymentTerminal().equals("Fiskal pro")){
                    if (PrefUtils.getConnectionTerminal().equals("Ethernet")){
                        port.setEnabled(true);
                        ip.setEnabled(true);
                    } else {
                        port.setEnabled(false);
                        ip.setEnabled(false);
                    }
                } else {
                    port.setEnabled(false);
                    ip.setEnabled(false);
                }
        } else {
            port.setEnabled(false);
            ip.setEnabled(false);
        }

        // The connection list starts enabled only for a used terminal of the compared type.
        if (PrefUtils.isTerminalUsed()){
            if(PrefUtils.getTypePaymentTerminal().equals("Fiskal pro")){
                connection.setEnabled(true);
            } else {
                connection.setEnabled(false);
            }
        } else {
            connection.setEnabled(false);
        }


    }



    /**
     * One dialog reference shared by all three makeProgress variants and dismistakeProgress. Each
     * variant overwrites it, so only the most recently built dialog can be closed through it.
     */
    static MaterialDialog matt;
    /**
     * Shows a determinate bar with maximum i and min/max text. The work is posted to the
     * activity's UI thread, so it may be called from any thread. It first dismisses whatever
     * dialog matt holds, which the other two variants do not do.
     */
    public static void makeProgress(final int i) {
        ((SettingsOldActivity)(SettingsOldActivity.getContext())).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismistakeProgress();
                matt = new MaterialDialog.Builder(SettingsOldActivity.getContext())
                        .title(R.string.wait)
                        .content(R.string.please_wait_to_restart)
                        .progress(false, i, true)
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .autoDismiss(false)
                        .show();
            }
        });
    }

    /**
     * An indeterminate wait dialog with no content text. It does not dismiss an earlier dialog
     * first, so a previous reference in matt is simply replaced.
     */
    public static void makeProgress() {
        ((SettingsOldActivity)(SettingsOldActivity.getContext())).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                matt = new MaterialDialog.Builder(SettingsOldActivity.getContext())
                        .title(R.string.wait)
                        .progress(true, 0)
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .autoDismiss(false)
                        .show();
            }
        });
    }

    /**
     * Same as the no-argument variant but with the export-in-progress content text.
     */
    public static void makeProgress1() {
        ((SettingsOldActivity)(SettingsOldActivity.getContext())).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                matt = new MaterialDialog.Builder(SettingsOldActivity.getContext())
                        .title(R.string.wait)
                        .content(R.string.export_in_progress)
                        .progress(true, 0)
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .autoDismiss(false)
                        .show();
            }
        });
    }

    /**
     * Runs on the calling thread, unlike the builders, which post to the UI thread. The dialog is
     * made cancelable before it is dismissed. Any exception is swallowed, including the one raised
     * when no dialog was ever built and matt is null, so calling it with nothing shown has no
     * effect.
     */
    public static void dismistakeProgress() {
        try {
            matt.setCancelable(true);
            matt.dismiss();
            matt.cancel();
        } catch (final Exception ex) {

        }
    }
}
