package cz.pelraren.pexeso.ui.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;

/**
 * Refilling one position of the wine dispenser: the wine put there is picked from the price
 * list's wines and becomes the position's wine (its wine place); the state dialog then closes.
 */
public class WineRefilDialog extends DialogFragment {

    private int mPosition;
    private MaterialDialog mStateDialog;

    public static WineRefilDialog newInstance(int position, MaterialDialog stateDialog) {
        WineRefilDialog dialog = new WineRefilDialog();
        dialog.mPosition = position;
        dialog.mStateDialog = stateDialog;
        Bundle args = new Bundle();
        args.putInt("position", position);
        dialog.setArguments(args);
        return dialog;
    }

    /** The wines of the price list (items with a glass size or a dispenser place). */
    private static List<PriceListItem> wines() {
        List<PriceListItem> wines = new ArrayList<>();
        List<PriceListItem> all = AppStorage.PriceListItemHandler.getAll();
        if (all != null) {
            for (PriceListItem item : all) {
                if (item.isActive() && (item.getWineGlass() > 0 || item.getWinePlace() > 0))
                    wines.add(item);
            }
        }
        return wines;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null)
            mPosition = getArguments().getInt("position", mPosition);
        final List<PriceListItem> wines = wines();
        List<String> names = new ArrayList<>();
        for (PriceListItem wine : wines)
            names.add(wine.getNameOnScreen() + (wine.getWinePlace() == mPosition ? "  \u2713" : ""));
        return new MaterialDialog.Builder(requireActivity())
                .title(getString(R.string.wine_status) + " " + mPosition)
                .items(names)
                .itemsCallback((dialog, itemView, which, text) -> {
                    for (PriceListItem wine : wines) {
                        if (wine.getWinePlace() == mPosition && wine != wines.get(which)) {
                            wine.setWinePlace(0);
                            AppStorage.PriceListItemHandler.createOrUpdate(wine);
                        }
                    }
                    PriceListItem chosen = wines.get(which);
                    chosen.setWinePlace(mPosition);
                    AppStorage.PriceListItemHandler.createOrUpdate(chosen);
                    if (mStateDialog != null)
                        mStateDialog.dismiss();
                })
                .negativeText(R.string.cancel)
                .build();
    }
}
