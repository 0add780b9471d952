package cz.pelraren.pexeso.ui.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

/**
 * Choosing the logo printed on bills: the images (png, jpg, bmp) in the device's Pictures and
 * Download folders; the chosen file's path is stored as the logo path. "None" clears it.
 */
public class PrintLogoChooserDialog extends DialogFragment {

    private Activity mActivity;

    public PrintLogoChooserDialog() {
        super();
    }

    public PrintLogoChooserDialog(Activity activity) {
        super();
        mActivity = activity;
    }

    private static List<File> images() {
        List<File> found = new ArrayList<>();
        String[] dirs = {Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DOWNLOADS};
        for (String dir : dirs) {
            File folder = Environment.getExternalStoragePublicDirectory(dir);
            File[] files = folder == null ? null : folder.listFiles();
            if (files == null)
                continue;
            for (File file : files) {
                String name = file.getName().toLowerCase(Locale.ROOT);
                if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".bmp")))
                    found.add(file);
            }
        }
        return found;
    }

    private static void store(String path) {
        PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().putString(PrefUtils.PRINT_LOGO_PATH, path).apply();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<File> files = images();
        List<String> names = new ArrayList<>();
        String current = PrefUtils.getLogoPath();
        for (File file : files)
            names.add((file.getAbsolutePath().equals(current) ? "\u2713 " : "") + file.getName());
        Activity activity = mActivity != null ? mActivity : getActivity();
        return new MaterialDialog.Builder(activity)
                .items(names)
                .itemsCallback((dialog, itemView, which, text) -> store(files.get(which).getAbsolutePath()))
                .neutralText(R.string.delete)
                .onNeutral((dialog, which) -> store(""))
                .negativeText(R.string.cancel)
                .build();
    }
}
