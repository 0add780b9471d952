/*
 * Shows the premium screen: a custom layout with a toolbar, a link button and a horizontal list of
 * premium add-ons, plus preference entries for a licence key and external pages. The add-on list
 * lives in a static RecyclerView field, so the static makeAdapter can refill it without an
 * instance. onDestroyView clears that field only while it still belongs to this fragment's view.
 * Key entry goes through APICallManager with this fragment as listener; onAPICallRespond routes
 * key responses to handleCDkeyResponse, which stores the result through PrefUtils and opens the
 * install activity on success. A pending item left in PremiumActivity.fromLogin is bought once on
 * resume.
 */
package cz.pelraren.pexeso.ui.fragment.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.Entity.PremiumSoftwareEntity;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.APICallTask;
import cz.pelraren.pexeso.core.client.storage.ResponseStatus;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.cdKeyEntity;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.CdkeyRequest;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.UnLockModuleRequest;
import cz.pelraren.pexeso.core.client.storage.response.Response;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;
import cz.pelraren.pexeso.ui.activity.settings.PremiumActivity;
import cz.pelraren.pexeso.ui.activity.settings.SettingsOldActivity;
import cz.pelraren.pexeso.ui.adapter.PremiumSoftwareAdapter;
import cz.pelraren.pexeso.ui.view.AppCompatPreferenceActivity;

import java.util.ArrayList;
import java.util.List;

public class PremiumPreferenceFragment extends PreferenceFragment implements APICallListener, PremiumSoftwareAdapter.PremiumSoftwareAdapterLisener{

    /**
     * Static so makeAdapter can reach it without an instance. It is set in onCreateView and
     * cleared in onDestroyView while it still points into this fragment's view.
     */
    private static RecyclerView listSoft;
    /**
     * Replaced with a new manager on every request. onAPICallRespond therefore finishes tasks on
     * whichever manager was created last.
     */
    protected static APICallManager mAPICallManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The theme is set before inflation so the inflated views use it.
            getActivity().setTheme(R.style.PreferencesThemeDummy);

            // Inflated without a parent root, so the XML root's layout parameters are not resolved
            // against the container.
            View v = inflater.inflate(R.layout.premium_dummy_fragment, null);

            if (v != null) {

                // Toolbar and action bar failures are swallowed, so the view is still returned,
                // just without that setup.
                try {
                    AppCompatPreferenceActivity parent = (AppCompatPreferenceActivity) getActivity();

                    Toolbar bar = (Toolbar) v.findViewById(R.id.toolbar);
                    parent.setSupportActionBar(bar);

                    ActionBar actionBar = parent.getSupportActionBar();
                    actionBar.setHomeButtonEnabled(true);
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setDisplayUseLogoEnabled(true);
                    actionBar.setIcon(R.drawable.central_pokladna_bila);
                    actionBar.setTitle(R.string.cp);
                } catch (Exception ex) {

                }
            }

            try {
                LinearLayout eshop = (LinearLayout) v.findViewById(R.id.button);
                eshop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The hardware id from PrefUtils is appended as a query parameter of
                            // the opened page.
                            String url = "http://www.vendor-pos.example/pokladni-software/pobockovy-pokladni-system-pexeso/?hwid=" + PrefUtils.getFakeHwid();
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        } catch (Exception ex) {
                            App.log(ex);
                        }
                    }
                });
            } catch (Exception ex) {

            }

            try {
                listSoft = (RecyclerView) v.findViewById(R.id.recycleview_soft);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Runs after listSoft is assigned. If the lookup failed, makeAdapter finds null and
            // does nothing.
            makeAdapter();


            return v;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure while building the custom view falls back to the default preference list
            // view.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    /**
     * Does nothing while listSoft is null. A null result from makeListPremiumSoft becomes an empty
     * list, so the adapter never receives null. The horizontal layout manager takes the running
     * PexesoActivity instance as its context.
     */
    public static void makeAdapter() {

        if (listSoft != null) {

            List<PremiumSoftwareEntity> sorted;
            List<PremiumSoftwareEntity> l = makeListPremiumSoft();

            if (l == null) {
                sorted = new ArrayList<>();
            } else {
                sorted = l;
            }


            LinearLayoutManager llm = new LinearLayoutManager(PexesoActivity.getRunningInstance(), LinearLayoutManager.HORIZONTAL, false);
            listSoft.setLayoutManager(llm);
            listSoft.setAdapter(new PremiumSoftwareAdapter(sorted));
        }
    }


    @Override
    public void onDestroyView() {
        // Compares references: another instance may have put its own list into the static field,
        // and that one is left in place.
        if (getView() != null && listSoft == getView().findViewById(R.id.recycleview_soft)) {
            listSoft = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {

        if (getView() != null) {
            // Clears the padding the parent container places around this fragment's view.
            View v2 = (View) getView().getParent();
            if (v2 != null) {
                v2.setPadding(0, 0, 0, 0);
            }
        }

        super.onResume();

        // A pending item is bought once and then cleared, so the dialog does not reappear on the
        // next resume. Name and module code are passed as null, and the overload never reads them.
        if (PremiumActivity.fromLogin != null) {
            buy(PremiumActivity.fromLogin, null, null);
            PremiumActivity.fromLogin = null;
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.prefs_premium);

        final Preference cdkey = findPreference("pref_premium_cdkey");

        // Once a key has been accepted, the entry is removed, so the key dialog cannot be opened
        // again.
        if (PrefUtils.isCdkey()) {
            getPreferenceScreen().removePreference(cdkey);
        } else {
            cdkey.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Input must be 19 to 50 characters and may not be empty, and the keyboard
                    // starts in capital letters.
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.preferences_cdkey)
                            .inputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
                            .inputRange(19, 50)
                            .input(App.getStr(R.string.put_cd_key), "", false, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                    // Each submission creates a new manager, replacing the static
                                    // one; the reply arrives in onAPICallRespond or onAPICallFail.
                                    mAPICallManager = new APICallManager();
                                    CdkeyRequest cdkeyRequest = new CdkeyRequest(input.toString());
                                    mAPICallManager.executeTask(cdkeyRequest, PremiumPreferenceFragment.this);
                                }
                            })
                            .show();
                    return false;
                }
            });
        }
        final Preference eshop = findPreference("pref_premium_barcode");
        eshop.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://eshop.shop-vendor.example/index.php?id_category=11&controller=category"));
                startActivity(intent);
                // Returning true marks the click as handled.
                return true;
            }
        });

        final Preference printers = findPreference("pref_premium_printers");
        printers.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the same page as the previous entry.
                intent.setData(Uri.parse("https://eshop.shop-vendor.example/index.php?id_category=11&controller=category"));
                startActivity(intent);
                return true;
            }
        });

        final Preference email = findPreference("pref_premium_email");
        email.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.pos-contact.example/kontakt#kotva-napiste-nam"));
                startActivity(intent);
                return true;
            }
        });

    }


    /**
     * Sends the hardware id, licence key, e-mail and module name. A reply only gets its task
     * finished in onAPICallRespond, because only key requests are handled there, and a failure
     * clears the key flag in onAPICallFail.
     */
    public void unlockModul(String name) {
        mAPICallManager = new APICallManager();
        UnLockModuleRequest unLockModuleRequest = new UnLockModuleRequest(PrefUtils.getFakeHwid(), PrefUtils.getLicenceKey(), PrefUtils.getMyEmail(), name);
        mAPICallManager.executeTask(unLockModuleRequest, this);
    }


    @Override
    public void onAPICallRespond(APICallTask apiCallTask, ResponseStatus responseStatus, Response<?> response) {

        // Routing is by exact request class, and the unchecked cast relies on this check.
        if (apiCallTask.getRequest().getClass().equals(CdkeyRequest.class)) {
            handleCDkeyResponse((Response<cdKeyEntity>) response, apiCallTask, responseStatus);
        }


        // Runs for every response, whether or not it was handled above.
        mAPICallManager.finishTask(apiCallTask);
    }

    private void handleCDkeyResponse(Response<cdKeyEntity> response, APICallTask apiCallTask, ResponseStatus responseStatus) {
        // An error reply logs the status code, status message and error details. It then shows the
        // server message and clears the key flag.
        if (response.isError()) {
            App.log("Request.onAPICallFail(Request): " + responseStatus.getStatusCode() + " " + responseStatus.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
            Toast.makeText(App.getContext(), (response.getErrorMessage()), Toast.LENGTH_LONG).show();
            PrefUtils.setCdkey(false);
        } else if (apiCallTask.getRequest().getClass().equals(CdkeyRequest.class)) {
            // Only a true result marks the key valid and opens InstallActivity from the activity
            // given by SettingsOldActivity.getContext(). A false result clears the flag and shows
            // the wrong-key message.
            if (response.getResponseObject().isResult()) {

                PrefUtils.setCdkey(true);

                ((SettingsOldActivity) SettingsOldActivity.getContext()).startActivity(new Intent(SettingsOldActivity.getContext(), InstallActivity.class));
            } else {
                PrefUtils.setCdkey(false);
                Toast.makeText(App.getContext(), (R.string.wrong_cdkey), Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onAPICallFail(APICallTask apiCallTask, ResponseStatus responseStatus, Exception e) {


        // Every failed request, whether a key check or a module unlock, shows the exception text
        // and clears the key flag.
        Toast.makeText(App.getContext(), e.toString(), Toast.LENGTH_LONG).show();
        PrefUtils.setCdkey(false);
    }

    /**
     * The adapter's buy callback has no effect here. Purchases start from the three-argument
     * overload called in onResume.
     */
    @Override
    public void buy(final PremiumSoftwareEntity item) {

    }

    @Override
    public void subs(PremiumSoftwareEntity item) {

    }


    /**
     * The test product token skips the dialog and signs in at once. Any other item gets a
     * confirmation dialog built on PremiumActivity's static context, with the item name as title
     * and its URL as content.
     */
    public void buy(final PremiumSoftwareEntity item, final String name, final String moduleCode) {

        if ("android.test.purchased".equals(item.getToken())) {
            PremiumActivity.signIn(item.getToken(), true);
        } else {

            MaterialDialog.Builder builder = new MaterialDialog.Builder(PremiumActivity.getContext())
                    .title(item.getName())
                    .content(item.getUrl())
                    .positiveText(R.string.buy)
                    .negativeText(R.string.cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // Positive starts sign-in with the item's token; negative only closes
                            // the dialog.
                            PremiumActivity.signIn(item.getToken(), true);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                        }

                        @Override
                        public void onNeutral(MaterialDialog dialog) {
                            try {
                                // Opens the product page with the hardware id appended. If
                                // starting the activity fails, the exception is logged rather than
                                // thrown.
                                String url = "http://www.vendor-pos.example/pokladni-software/pexeso/?hwid=" + PrefUtils.getFakeHwid();
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            } catch (Exception ex) {
                                App.log(ex);
                            }
                            super.onNeutral(dialog);
                        }
                    });
            builder.show();
        }
    }


    @Override
    public void eshop(final PremiumSoftwareEntity item) {

        try {
            // The id is appended after a question mark: an item URL "u" becomes "u?hwid=" followed
            // by the id. The page is started from PremiumActivity's static context, not from this
            // fragment.
            String url = item.getUrl() + "?hwid=" + PrefUtils.getFakeHwid();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));

            ((PremiumActivity) PremiumActivity.getContext()).startActivity(i);
        } catch (Exception ex) {
            App.log(ex);
        }
    }

    /**
     * Vrati seznam premium softwaru, zajimavosti
     */
    private static List<PremiumSoftwareEntity> makeListPremiumSoft() {
        // Builds a fixed two-item list, with active flags taken from PrefUtils.getStorage and
        // PrefUtils.isMWaiterShow. The second item sets no plain price and no subscription token.
        // Any exception returns null, which makeAdapter turns into an empty list.
        List<PremiumSoftwareEntity> list = new ArrayList<>();

        try {

            PremiumSoftwareEntity premiumSoftwareEntity = new PremiumSoftwareEntity();
            premiumSoftwareEntity.setName(App.getStr(R.string.central_counter));
            premiumSoftwareEntity.setPicture(R.drawable.pexeso_cp);
            premiumSoftwareEntity.setPrice(null);
            // The price is a fixed text joined to the localized month word.
            premiumSoftwareEntity.setPriceSubs("490 Kč bez DPH/" + App.getStr(R.string.mounth));
            premiumSoftwareEntity.setToken(null);
            premiumSoftwareEntity.setToken_subs(null);
            premiumSoftwareEntity.setUrl("https://eshop.shop-vendor.example/index.php?id_product=55&id_product_attribute=3&rewrite=centralni-pokladna-pro-6-az-10-pokladen-mesic&controller=product#/29-pocet_pokladen-1_5_pokladen");
            premiumSoftwareEntity.setActive(PrefUtils.getStorage());

            list.add(premiumSoftwareEntity);


            PremiumSoftwareEntity s2 = new PremiumSoftwareEntity();
            s2.setName("Sklady");
            s2.setPicture(R.drawable.sklad2);
            s2.setPriceSubs("200 Kč bez DPH/" + App.getStr(R.string.mounth));
            s2.setToken(null);
            s2.setUrl("https://eshop.shop-vendor.example/index.php?id_product=83&rewrite=sklad-rozsireni-pro-pokladnu-pexeso&controller=product");
            s2.setActive(PrefUtils.isMWaiterShow());

            list.add(s2);

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;

        }

        return list;

    }


}
