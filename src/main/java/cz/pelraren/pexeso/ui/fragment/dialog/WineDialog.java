package cz.pelraren.pexeso.ui.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.utils.cyberDog.CyberDogListener;
import cz.pelraren.pexeso.core.utils.cyberDog.CyberDogWineEntity;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;

/**
 * The wine dispenser's positions (CyberDog): position, wine and amount left. A tap offers to
 * refill the position (CyberDogListener.makeWineRefile on the shown screen).
 */
public class WineDialog extends DialogFragment {

    public static final String TAG = "WineDialog";

    private List<CyberDogWineEntity> mWines = new ArrayList<>();

    public static WineDialog newInstance(List<CyberDogWineEntity> wines) {
        WineDialog dialog = new WineDialog();
        if (wines != null)
            dialog.mWines = wines;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<String> rows = new ArrayList<>();
        for (CyberDogWineEntity wine : mWines) {
            String name = wine.getPli() != null ? wine.getPli().getNameOnScreen() : String.valueOf(wine.getType());
            rows.add(wine.getPosition() + ": " + name + "  " + wine.getAmount());
        }
        return new MaterialDialog.Builder(requireActivity())
                .title(R.string.wine_status)
                .items(rows)
                .autoDismiss(false)
                .itemsCallback((dialog, itemView, which, text) -> {
                    PexesoActivity activity = PexesoActivity.getRunningInstance();
                    if (activity != null && activity.getRightPaneFragment() instanceof CyberDogListener)
                        ((CyberDogListener) activity.getRightPaneFragment()).makeWineRefile(mWines.get(which), true, dialog);
                })
                .positiveText(R.string.ok)
                .onPositive((dialog, which) -> dialog.dismiss())
                .build();
    }
}
