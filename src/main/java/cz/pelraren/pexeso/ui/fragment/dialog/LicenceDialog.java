package cz.pelraren.pexeso.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

/**
 * Licence details (action 68): hardware id, licence key and whether the paid or the free version
 * runs. Only shows the state; "buy" opens the vendor's page for this device.
 */
public class LicenceDialog extends DialogFragment {

    public static final String TAG = "LicenceDialog";

    public static LicenceDialog newInstance() {
        return new LicenceDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String version = getString(PrefUtils.isUsingPaidLicense()
                ? R.string.pouzivate_placenou_verzi_pexeso : R.string.pouzivate_verzi_zdarma);
        String key = PrefUtils.getLicenceKey() == null ? "" : PrefUtils.getLicenceKey();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(requireActivity())
                .title(R.string.licence_details)
                .content("HWID: " + PrefUtils.getFakeHwid() + "\n"
                        + getString(R.string.licence_word) + ": " + key + "\n"
                        + version)
                .positiveText(R.string.ok);
        if (!PrefUtils.isUsingPaidLicense()) {
            builder.neutralText(R.string.buy).onNeutral((dialog, which) -> {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.pos-vendor.example/software/?hwid=" + App.getHWID())));
                } catch (Exception e) {
                    App.log(e);
                }
            });
        }
        return builder.build();
    }
}
