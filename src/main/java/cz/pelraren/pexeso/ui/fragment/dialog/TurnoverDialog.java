package cz.pelraren.pexeso.ui.fragment.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

/**
 * Which blocks the shift report prints (statistics settings, "pref_statistics_turnover_config"):
 * the flags are stored as the comma-separated "1"/"0" list the report reads.
 */
public class TurnoverDialog extends DialogFragment {

    public static final String TAG = "TurnoverDialog";
    private static final String KEY = "pref_statistics_turnover_config";

    /** Report blocks by position in the flag list; position 6 is read by no report. */
    private static final int[] BLOCKS = {R.string.print_date, R.string.print_performer, R.string.total_earn,
            R.string.print_without_vat, R.string.print_vat, R.string.statistics_workshift_cancelled, 0,
            R.string.payment_method, R.string.groups_count, R.string.shift_start, R.string.shift_end, R.string.turnover_group};

    public static TurnoverDialog newInstance() {
        return new TurnoverDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] flags = PrefUtils.getTurnoverConfig().split(",");
        final List<Integer> positions = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<Integer> checked = new ArrayList<>();
        for (int i = 0; i < BLOCKS.length; i++) {
            if (BLOCKS[i] == 0)
                continue;
            if (i >= flags.length || "1".equals(flags[i].trim()))
                checked.add(positions.size());
            positions.add(i);
            names.add(App.getStr(BLOCKS[i]).replace(":", "").trim());
        }
        Integer[] selected = checked.toArray(new Integer[0]);
        return new MaterialDialog.Builder(getActivity())
                .items(names)
                .itemsCallbackMultiChoice(selected, (dialog, which, text) -> {
                    String[] stored = new String[BLOCKS.length];
                    for (int i = 0; i < stored.length; i++)
                        stored[i] = i < flags.length ? flags[i].trim() : "1";
                    for (Integer p : positions)
                        stored[p] = "0";
                    for (Integer w : which)
                        stored[positions.get(w)] = "1";
                    PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit()
                            .putString(KEY, String.join(",", stored)).apply();
                    return true;
                })
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .build();
    }
}
