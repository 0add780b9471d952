/*
 * Builds the orders and payment settings screen: rounding mode and digits, sale sounds, forced
 * shift end, notes, half-serving price and motto. onCreate loads prefs_orders_payment and wires
 * change listeners that mostly store values through PrefUtils and rewrite summaries. It also
 * removes rows that do not apply in gastro, shop or personal mode. While the fragment is resumed,
 * it listens to shared-preference changes so that edits to the half-serving price and motto
 * refresh their summaries. makeNewPrice raises eligible price-list items by a percentage on a
 * background thread, updating matching screen buttons and both storage layers while a progress
 * dialog counts the items.
 */
package cz.pelraren.pexeso.ui.fragment.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.Html;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.Entity.ScreenEntity;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.cache.MyCache;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.Enum.Mode;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;
import cz.pelraren.pexeso.ui.activity.settings.SettingsExtendedActivity;
import cz.pelraren.pexeso.ui.activity.settings.SettingsOldActivity;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OrdersPaymentPreferenceFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {


    /**
     * Set to true just before makeNewPrice closes its progress dialog and back to false right
     * after.
     */
    private static boolean done = false;
    /**
     * Progress dialog for makeNewPrice. onPause dismisses it and clears this field.
     */
    private static MaterialDialog mt;

    private static CheckBoxPreference shiftEnd;

    private static Handler handler;
    private ListPreference sounds;


    private static ListPreference rounding;

    private static Context context;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.prefs_orders_payment);


        try {
            getActivity().getActionBar().setIcon(R.drawable.new_0007);
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
            switch (PrefUtils.getTheme()){
                case 0:
                    getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));
                    break;

                case 2:
                    getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar_awis));
                    break;
                case 3:
                    getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar_fresh));
                    break;
                case 4:
                    getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar_coffe));
                    break;
                case 5:
                    getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar_lady));
                    break;
                default:
                    getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));
                    break;

            }
            getActivity().getActionBar().setTitle(Html.fromHtml("<font color=\"white\">" + getString(R.string.preferences_category_payment) + "</font>"));
            getActivity().setTheme(R.style.PreferencesThemeOld);
        } catch (Exception ignored) {

        }

        context = SettingsOldActivity.getContext();

// Both list preferences are wired inside one try, so a missing row skips the rest of this block
// instead of stopping the screen. Their listeners return false, so the ListPreference does not
// persist the choice itself: PrefUtils stores it, and the summary is re-read from PrefUtils.
try {
    final ListPreference roundingMode = (ListPreference) findPreference("pref_rounding_mode");
    roundingMode.setSummary(PrefUtils.getRoundingModeString());
    roundingMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference pref, Object newRoundingMode) {
            try {
                PrefUtils.setRoundingMode(newRoundingMode.toString());
                roundingMode.setSummary(PrefUtils.getRoundingModeString());
            } catch (Exception ex) {
            }
            return false;
        }

    });

    final ListPreference digits = (ListPreference) findPreference("rounding_digits");
    digits.setSummary(String.format("%s", PrefUtils.getRoundingDigits()));
    digits.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference pref, Object newDigits) {
            try {
                // A value that is not an integer is dropped by the NumberFormatException catch,
                // leaving both the stored digits and the summary unchanged.
                PrefUtils.setBRoundingDigits(Integer.parseInt(newDigits.toString()));
                digits.setSummary(String.format("%s", PrefUtils.getRoundingDigits()));
            } catch (NumberFormatException ex) {
            }
            return false;
        }

    });
}catch (Exception e){}


        findPreference("pref_logoff").setSummary(R.string.preferences_logout_summary);

        sounds = (ListPreference) findPreference("pref_sound");

        sounds.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String value = o.toString();
                // Only "1" and "2" are kept, and any other value is stored as "0". makeSound then
                // previews the new choice, and "0" plays nothing.
                switch (value) {
                    case "1":
                        PrefUtils.setSound("1");
                        makeSound("1");
                        sounds.setSummary((App.getStr(R.string.set_sound) + " " + App.getStr(R.string.cash)));
                        break;
                    case "2":
                        PrefUtils.setSound("2");
                        sounds.setSummary(App.getStr(R.string.beeping_on));
                        makeSound("2");




                        break;
                    default:
                        PrefUtils.setSound("0");
                        sounds.setSummary(App.getStr(R.string.set_sound_not));
                        makeSound("0");

                        break;
                }

                return false;
            }
        });
        // Normalises the stored sound each time the screen opens: any value other than "1" or "2"
        // is rewritten as "0", and the summary is set to match.
        switch (PrefUtils.getSound()) {
            case "1":
                sounds.setSummary((App.getStr(R.string.set_sound) + " " + App.getStr(R.string.cash)));
                PrefUtils.setSound("1");
                break;
            case "2":
                sounds.setSummary(App.getStr(R.string.beeping_on));
                PrefUtils.setSound("2");

                break;
            default:
                sounds.setSummary(App.getStr(R.string.set_sound_not));
                PrefUtils.setSound("0");

                break;
        }

        shiftEnd = (CheckBoxPreference) findPreference("force_end_shift");
        if (shiftEnd.isChecked()) {
            shiftEnd.setSummary(R.string.positive_shift_end);
        } else {
            shiftEnd.setSummary(R.string.negative_shift_end);
        }
        // Returns true, so unlike the other listeners here the checkbox persists its own value.
        // The summary follows the new state.
        shiftEnd.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if ((boolean)newValue) {
                    shiftEnd.setSummary(R.string.positive_shift_end);
                } else {
                    shiftEnd.setSummary(R.string.negative_shift_end);
                }
                return true;
            }
        });



        // Gastro and shop modes both route the notes row to SettingsExtendedActivity. Shop also
        // hides logoff and forced shift end, and personal hides notes and logoff. The checks are
        // independent, so more than one may apply.
        if (PrefUtils.isGastro()) {



            setPreferenceAction(PrefUtils.PREF_NOTES, Mode.NOTES_FRAGMENT);
        }

        if (PrefUtils.isShop()) {


            setPreferenceAction(PrefUtils.PREF_NOTES, Mode.NOTES_FRAGMENT);

            getPreferenceScreen().removePreference(findPreference("pref_logoff"));
            getPreferenceScreen().removePreference(findPreference("force_end_shift"));
        }

        if (PrefUtils.isPersonal()) {
            getPreferenceScreen().removePreference(findPreference(PrefUtils.PREF_NOTES));
            getPreferenceScreen().removePreference(findPreference("pref_logoff"));

        }

        Preference halfPrice = findPreference(PrefUtils.HALF_SERVING_PRICE);
        // Shows the stored factor times 100, so 0.5 is displayed as "50.0" followed by the summary
        // text.
        halfPrice.setSummary(PrefUtils.getHalfServingPrice().multiply(new BigDecimal("100")).toString() + App.getStr(R.string.half_price_summary));


        Preference mottoPref = findPreference(PrefUtils.MOTTO);
        mottoPref.setSummary(PrefUtils.getMotto());

        // The number_pad row is kept only in shop mode.
        if (!PrefUtils.isShop())
        {
            getPreferenceScreen().removePreference(findPreference("number_pad"));
        }


    }

    /**
     * Registered in onResume and removed in onPause, so only changes made while the screen is
     * visible refresh the half-price and motto summaries. All other keys are ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (PrefUtils.HALF_SERVING_PRICE.equals(key)) {
            Preference prefBasket = findPreference(key);
            prefBasket.setSummary(PrefUtils.getHalfServingPrice().multiply(new BigDecimal("100")).toString() + App.getStr(R.string.half_price_summary));
            prefBasket.setTitle(getString(R.string.preferences_half_serving_price));
        } else if (PrefUtils.MOTTO.equals(key)) {
            Preference prefBasket = findPreference(key);
            prefBasket.setSummary(PrefUtils.getMotto());
        }

    }

    /**
     * Plays the preview for sound "1" or "2" on a new thread, and any other value plays nothing.
     * Each player resets and releases itself on completion. Any failure, including a player that
     * could not be created, is swallowed.
     */
    private void makeSound(final String sou1) {
        if (sou1.equals("1")) {
            new Thread(new Runnable() {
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
            }).start();
        } else if (sou1.equals("2")) {
            new Thread(new Runnable() {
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
            }).start();
        }
    }

    @Override
    public void onResume() {

        // Listening starts here and stops in onPause, so registration matches the fragment's
        // resumed lifetime.
        getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

        if (getView() != null)
        {
            View rootView = (View) getView().getParent();
            if (rootView != null)
            {
                rootView.setPadding(0,0,0,0);
            }
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();

        // Closes a progress dialog still open from makeNewPrice so that it does not outlive the
        // screen.
        if (mt != null) {
            mt.dismiss();
            mt = null;
        }
    }

    /**
     * Does nothing when the key is not found on the screen. The Mode value travels as the "type"
     * extra, and returning true consumes the click.
     */
    private void setPreferenceAction(String prefKey, final Mode type) {
        Preference pref = findPreference(prefKey);
        if (pref != null) {
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), SettingsExtendedActivity.class);
                    intent.putExtra("type", type);
                    startActivity(intent);
                    return true;
                }
            });
        }
    }



    /**
     * Raises prices by value percent using the factor value/100 + 1. For example, 10 gives 1.1,
     * and a price of 100.00 becomes 110.000 before setScale applies the configured rounding digits
     * and mode. Dividing by 100 always terminates, so divide needs no MathContext. Nothing happens
     * if getAll returns null.
     */
    private void makeNewPrice(final BigDecimal value) {

        final List<PriceListItem> listt = AppStorage.PriceListItemHandler.getAll();

        if (listt!=null) {

            // Builds a determinate dialog with one step per item. The user cannot cancel or
            // dismiss it, so the loop can finish; it is made cancelable again only after the loop.
            mt = new MaterialDialog.Builder(SettingsOldActivity.getContext())
                    .title(R.string.wait)
                    .progress(false, listt.size(), true)
                    .cancelable(false)
                    .autoDismiss(false)
                    .canceledOnTouchOutside(false)
                    .build();


            mt.show();

            new Thread(new Runnable() {

                @Override
                public void run() {
                    BigDecimal newPriceC = value.divide(new BigDecimal(100)).add(BigDecimal.ONE);
                    if (listt!=null) {

                        for ( PriceListItem pp : listt) {

                            // Price-on-demand items and items in group -7 keep their price but
                            // still advance the progress bar.
                            if (pp.isPriceOnDemand() || pp.getGroupID() == -7) {

                            } else {

                                pp.setPrice(pp.getPrice().multiply(newPriceC).setScale(PrefUtils.getRoundingDigits(), PrefUtils.getRoundingMode()));

                                // change ScreenConfig; the group's screen id is the group id offset by 20000

                                int cc = pp.getGroupID() + 20000;
                                ScreenEntity s = MyCache.ScreenConfigHandler.getScreenn3(cc);
                                if (s != null) {

                                    List<PexesoButton> bbb = new ArrayList<PexesoButton>();

                                    // Every button is copied into bbb in order, and the whole list
                                    // is written back for that screen. Only buttons tied to this
                                    // item with visual type 6 get the new price text.
                                    for (PexesoButton s1 : s.getButtonList()) {
                                        if (s1.getStyle().getDescribingPropertyId() == pp.getId()) {
                                            if (s1.getStyle().getButtonVisualType() == 6) {
                                                s1.getStyle().setRelativeText(BillingUtils.convert(pp.getPrice()));

                                            }
                                        }
                                        bbb.add(s1);
                                    }


                                    MyCache.ScreenConfigHandler.updateScreennForPriceUp(cc, bbb);

                                }

                                // The new price is saved to storage and then to the cache, so both
                                // hold the same value.
                                AppStorage.PriceListItemHandler.createOrUpdate(pp);
                                AppCache.PriceListItemHandler.update(pp);
                            }
                            try {
                                mt.incrementProgress(1);
                            } catch (Exception e) {}
                        }
                    }
                    done = true;

                    mt.setCancelable(true);
                    mt.dismiss();
                    mt.cancel();

                    done = false;

                    // When issNewButton() is true, the install activity is started from the
                    // settings activity's context after the update.
                    if (PrefUtils.issNewButton())
                    {

                        ((SettingsOldActivity) SettingsOldActivity.getContext()).startActivity(new Intent(SettingsOldActivity.getContext(), InstallActivity.class));
                    }
                }
            }).start();
        }



    }

}
