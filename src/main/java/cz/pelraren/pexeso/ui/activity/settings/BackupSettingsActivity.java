package cz.pelraren.pexeso.ui.activity.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.folderselector.FolderChooserDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.fragment.settings.BackupPreferenceFragment;

import java.io.File;

/**
 * This class displays the backup settings.
 */
public class BackupSettingsActivity extends AppCompatActivity implements FolderChooserDialog.FolderCallback {
    /**
     * Current {@link Context} used when starting the activity.
     */
    private static Context context;


    /**
     * Gets context.
     *
     * @return the context
     */
    public static Context getContext() {
        return BackupSettingsActivity.context;
    }

    /**
     * Sets up the action bar and theme, the contact button, the storage permission request
     * and the backup preference fragment.
     *
     * @param savedInstanceState a {@link Bundle} containing the savedInstanceState.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //set content
        super.onCreate(savedInstanceState);
        // Stores the latest created instance in the static field. The permission request below
        // reads it back and casts it to this class, so this assignment must come first.
        BackupSettingsActivity.context = this;
        setContentView(R.layout.fragment_settings_backup);
        //create toolbar action bar
        ActionBar bar = null;
        // If this fails, bar stays null. Every later bar call sits in its own try block, so the
        // resulting exception only skips the toolbar setup.
        try {
            bar = this.getSupportActionBar();
        } catch (Exception ex) {
        }
        try {
            bar.setHomeButtonEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowTitleEnabled(true);
            bar.setDisplayUseLogoEnabled(true);
            bar.setIcon(R.drawable.new_0021);;
            bar.setTitle(Html
                    .fromHtml("<font color=\"white\">" + getString(R.string.preferences_backup)
                            + "</font>"));
        } catch (Exception ignored) {
        }
        // vlozime akci bar
        try {

            // Theme values 2 to 5 each pick a toolbar background and a preference style. Any other
            // value gets the plain toolbar and keeps the current theme.
            switch (PrefUtils.getTheme()) {
                case (2): {
                    bar.setBackgroundDrawable(App.getContext().getResources()
                            .getDrawable(R.drawable.tool_bar_awis));
                    this.setTheme(R.style.PreferencesThemeApp2Awis);
                    break;
                }
                case (3): {
                    bar.setBackgroundDrawable(App.getContext().getResources()
                            .getDrawable(R.drawable.tool_bar_fresh));
                    this.setTheme(R.style.PreferencesThemeApp2Fresh);
                    break;
                }
                case (4): {
                    bar.setBackgroundDrawable(App.getContext().getResources()
                            .getDrawable(R.drawable.tool_bar_coffe));
                    this.setTheme(R.style.PreferencesThemeApp2Coffe);
                    break;
                }
                case (5): {
                    bar.setBackgroundDrawable(App.getContext().getResources()
                            .getDrawable(R.drawable.tool_bar_lady));
                    this.setTheme(R.style.PreferencesThemeApp2Lady);
                    break;
                }
                default: {
                    bar.setBackgroundDrawable(App.getContext().getResources()
                            .getDrawable(R.drawable.tool_bar));
                }
            }
        } catch (Exception ignored) {
        }
//hide backup module
        Log.d("EXP", PrefUtils.getExportDestination().toString());
        // The backup module is shown only while the export destination is NONE. Any other
        // destination hides it.
        if (PrefUtils.getExportDestination() != BackupPreferenceFragment.ExportDestination.NONE) {
            this.findViewById(R.id.backupModule).setVisibility(View.GONE);

        }
//contact button opens the contact page
        try {
            ((AppCompatButton) this.findViewById(R.id.button))
                    .setOnClickListener(new View.OnClickListener() {
                        /**
                         * Called when a view has been clicked.
                         *
                         * @param v The view that was clicked.
                         */
                        @Override
                        public void onClick(View v) {
                            // If no app can open the link, the failure is logged rather than
                            // crashing the screen.
                            try {
                                BackupSettingsActivity.this.startActivity(
                                        new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://www.vendor.example/kontakt")));

                            } catch (Exception ex) {
                                App.log(ex);
                            }
                        }
                    });
        } catch (Exception ignored) {
        }
        //Na verzích nových než je 6.0 je potřeba získat oprávnění
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission is requested only on Android 6.0 (API 23) and newer. Older
            // versions grant it at install time.
            if (ContextCompat.checkSelfPermission(BackupSettingsActivity.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 0 must match the case handled in onRequestPermissionsResult.
                ActivityCompat.requestPermissions((BackupSettingsActivity) BackupSettingsActivity.getContext(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
        }

//vlozime preference do tohoto noveho evnf
        this.getSupportFragmentManager().beginTransaction().replace(R.id.blank_layout, new BackupPreferenceFragment())
                .commit();
    }

    /**
     * Request permissions result.
     * Permission - povolení přístupu
     *
     * @param requestCode  the request code
     * @param permissions  the permissions
     * @param grantResults the grant results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0 is handled. Results for any other code are ignored.
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    // Shown both on denial and when the request was cancelled, since a cancelled
                    // request leaves grantResults empty. A grant needs no action.
                    Toast.makeText(App.getContext(), "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Initialize the contents of the Activity's standard options menu.
     * The FTP menu is shown only when invoicing or CyberDog is used.
     *
     * @param menu The options menu in which you place your items.
     * @see #onOptionsItemSelected
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Menu theMenu = menu;
        MenuInflater myInflator = getMenuInflater();
        // The FTP menu is inflated only when invoicing or CyberDog is enabled. Otherwise the menu
        // stays empty.
        if (PrefUtils.isModulFakturace() || PrefUtils.isCyberDogUsed()) {
            myInflator.inflate(R.menu.faktura_ftp_menu, theMenu);
        }
        return true;
    }

    /**
     * This hook is called whenever an item in your options menu is selected.
     *
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to
     * proceed, true to consume it here.
     * @see #onCreateOptionsMenu
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.login:

                // The stored user name is passed as the hint. Empty input is not accepted, and the
                // saved value is trimmed.
                new MaterialDialog.Builder(getContext())
                        .title(R.string.ftp_username)
                        .positiveText(R.string.ok)
                        .input(PrefUtils.getFtpUserF(), !PrefUtils.getFtpUserF().equals("") ? PrefUtils.getFtpUserF() : "", false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                PrefUtils.setFtpUserF(input.toString().trim());
                            }
                        })
                        .show();
                return true;

            case R.id.password:

                // Same flow as the user name: empty input is refused and the stored value is
                // trimmed.
                new MaterialDialog.Builder(getContext())
                        .title(R.string.ftp_password)
                        .positiveText(R.string.ok)
                        .input(getString(R.string.ftp_password), !PrefUtils.getFtpPasswordF().equals("") ? PrefUtils.getFtpPasswordF() : "", false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                PrefUtils.setFtpPasswordF(input.toString().trim());
                            }
                        })
                        .show();
                return true;
            // Consumed with no action.
            case R.id.selectImg:
                return true;

            case R.id.url:

                // The entered server address is trimmed before it is stored.
                new MaterialDialog.Builder(getContext())
                        .title(R.string.ftp)
                        .positiveText(R.string.ok)
                        .input(PrefUtils.getFtpServerF(), !PrefUtils.getFtpServerF().equals("bez ftp://") ? PrefUtils.getFtpServerF() : "", false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                PrefUtils.setFtpServerF(input.toString().trim());
                            }
                        })
                        .show();

                return true;
            // Unlisted items, including the home/up button, fall through to going back.
            default:
                break;
        }


        this.onBackPressed();
        return true;
    }

    /**
     * Pointer capture changes are ignored.
     *
     * @param hasCapture
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * When a folder is selected, this callback is invoked.
     *
     * @param dialog
     * @param folder
     */
    @Override
    public void onFolderSelection(FolderChooserDialog dialog, File folder) {
        // The absolute path is stored first, so the fragment's re-render below shows the newly
        // chosen folder.
        PrefUtils.setExternalStorage(folder.getAbsolutePath());
        PrefUtils.getExternalStorage();
        BackupPreferenceFragment fragment = BackupPreferenceFragment.getFragment();
        fragment.renderCurrentPrefValues();
    }

    /**
     * If the folder selection is dismissed, this callback is invoked
     *
     * @param dialog
     */
    @Override
    public void onFolderChooserDismissed(FolderChooserDialog dialog) {

    }

    /**
     * Releases the static reference when this instance is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (BackupSettingsActivity.context == this) {
            BackupSettingsActivity.context = null;
        }
        super.onDestroy();
    }
}
