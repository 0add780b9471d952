/*
 * Builds a read-only licence details view by inflating fragment_license_detail and filling its
 * text views. The values come from PrefUtils (hardware id, licence key, e-mail and logged-in user
 * name), from the PackageManager (the app's version name), and from two texts picked by boolean
 * flags. Nothing is cached between calls, so each onCreateView shows the stored values as they are
 * at that moment.
 */
package cz.pelraren.pexeso.ui.fragment.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

public class LicenseDetailFragment extends PreferenceFragment {

    protected static APICallManager mAPICallManager;

    private static RecyclerView listSoft;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null root means the layout's root parameters are not resolved against
        // container. The view is returned to the fragment host, which attaches it.
        View view = inflater.inflate(R.layout.fragment_license_detail, null);

        TextView hw = (TextView) view.findViewById(R.id.lic_hwid);
        hw.setText(PrefUtils.getFakeHwid());

        TextView lic = (TextView) view.findViewById(R.id.lic_lic);
        lic.setText(PrefUtils.getLicenceKey());

        String ver = "";
        // If the package lookup throws, ver stays empty and the version field is shown blank
        // instead of the screen failing.
        try {
            PackageInfo pInfo = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
            ver = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        TextView verze = (TextView) view.findViewById(R.id.lic_verze_app);
        verze.setText(ver);


        boolean eetv = PrefUtils.isEetUse();

        // These are fixed Czech literals rather than string resources, so this field does not
        // follow the app's locale the way the licence text below does.
        String eeet = "Neplatná";

        if (eetv)
        {
            eeet = "Platná";
        }



        TextView stav = (TextView) view.findViewById(R.id.lic_stav_lic);
        stav.setText(PrefUtils.getFakeHwid());

        TextView eet = (TextView) view.findViewById(R.id.lic_platnost_eet);
        eet.setText(eeet);



        // The free-version text is the default, and it is replaced only when a paid licence is in
        // use.
        String lici = getString(R.string.pouzivate_verzi_zdarma);
        if (PrefUtils.isUsingPaidLicense()) {
            lici = getString(R.string.pouzivate_placenou_verzi_pexeso);
        }


        TextView licc = (TextView) view.findViewById(R.id.textView_licence);
        licc.setText(lici);

        TextView email = (TextView) view.findViewById(R.id.lic_email);
        email.setText(PrefUtils.getMyEmail());

        TextView userr = (TextView) view.findViewById(R.id.lic_user);
        userr.setText(PrefUtils.getLoggedUser().getName());


        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
