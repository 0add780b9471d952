/*
 * Shows a help web page with the hardware id and licence key, after first acting on the launching
 * intent. Extras are checked in order: a backup path starts an export, an import path loads that
 * backup and then exports, a preferences request sends exported preferences to another app and
 * exits the process, and with none the logged-in user is cleared. Export runs on its own thread in
 * three stages and posts a toast for each result through the static context. A long press on the
 * licence key opens a folder chooser whose choice starts the same export.
 */
package cz.pelraren.pexeso.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.folderselector.FolderChooserDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.backup.ExportUtils;
import cz.pelraren.pexeso.core.backup.ExportedPreferences;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;
import cz.pelraren.pexeso.ui.fragment.settings.BackupPreferenceFragment;
import cz.pelraren.pexeso.ui.fragment.settings.StoragePreferenceFragment;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebViewActivity extends AppCompatActivity implements FolderChooserDialog.FolderCallback {

    /**
     * Set in onCreate to the latest instance; Export and the long-press handler cast it back to
     * reach this activity.
     */
    private static Context context;
    private WebView webView;
    private Map<String, String> mHeader = new ConcurrentHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.web_view);
        context = this;
        Intent gintent = getIntent();
        // The extra keys are localized string resources; only the first extra present is acted on.
        if (gintent.getStringExtra(App.getStr(R.string.back_up)) != null) {
            // The destination is set before the thread starts, because Export reads it from
            // PrefUtils.
            PrefUtils.setExternalStorage(gintent.getStringExtra(App.getStr(R.string.back_up)));
            PrefUtils.setExportDestination(BackupPreferenceFragment.ExportDestination.EXTERNAL);
            new Export().start();
        } else if (gintent.getStringExtra(App.getStr(R.string.bimport)) != null) {
            try {
                // Import failures are ignored and the export still runs.
                AppStorage.loadBackup(ExportUtils.importDatabaseFile(gintent.getStringExtra(App.getStr(R.string.bimport)), false), new BackupPreferenceFragment());

            } catch (Exception e) {
            }
            new Export().start();
        } else if (gintent.getStringExtra(App.getStr(R.string.get_preferences)) != null) {

            ExportedPreferences preferences = new ExportedPreferences();
            // Preferences are loaded, then passed as the preferences extra to the other app's
            // launcher, started from the install screen's context.
            preferences.load(false);
            Intent intent = InstallActivity.getContect().getPackageManager().getLaunchIntentForPackage("com.example.tesar");
            intent.putExtra("preferences", preferences);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            InstallActivity.getContect().startActivity(intent);
            // Exits right away, so on this path the page is never shown.
            System.exit(0);
        } else {
            // With no extra, the logged-in user is cleared before the page shows.
            PrefUtils.setLoggedUser(null);
        }

        webView = (WebView) findViewById(R.id.webView);
        TextView hwid_value = (TextView) findViewById(R.id.hwid_value);
        TextView licence_value = (TextView) findViewById(R.id.licence_value);
        hwid_value.setText(PrefUtils.getFakeHwid());
        licence_value.setText(PrefUtils.getLicenceKey());
        licence_value.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The chosen folder arrives in onFolderSelection.
                new FolderChooserDialog.Builder((WebViewActivity) context)
                        .chooseButton(R.string.md_choose_label)  // changes label of the choose button
                        .tag("optional-identifier")  // optional callback tag, allows for special callback in FolderCallback subclass
                        .show((WebViewActivity) context);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });


        WebSettings webSettings = webView.getSettings();
        //for use jscript
        webSettings.setJavaScriptEnabled(true);

        //app cache
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // File access, database storage and automatic window opening are allowed alongside
        // JavaScript.
        webSettings.setAllowFileAccess(true);

        //enable zoom
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        //pics
        webSettings.setLoadsImagesAutomatically(true);

        //overwrite chromes client
        webView.setWebChromeClient(new MyWebChromeClient());

        //webview client
        webView.setWebViewClient(new MyWebViewClient());

        //load web
        try {
            // A null URL, or any exception while reading it, falls back to the help page.
            String urlForView = StoragePreferenceFragment.getUrlForView();
            if (urlForView != null) {
                webView.loadUrl(urlForView);
            } else {
                webView.loadUrl("https://help.vendor-site.example/");
            }
        } catch (Exception e) {
            webView.loadUrl("https://help.vendor-site.example/");
        }
    }


    /**
     * Only links whose host exactly equals the vendor's www host stay in the view; any other host,
     * even the help subdomain loaded at start, opens through ACTION_VIEW in another app.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //share some url by social,mail or messege
            if ("www.vendor-site.example".equals(Uri.parse(url).getHost())) {
                // This is my web site, so do not override; let my WebView load the page
                return false;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                // Launch another Activity that handles URLs
                return true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Load errors only show a toast with the description.
            Toast.makeText(App.getContext(), "Oh no! " + description, Toast.LENGTH_SHORT).show();

        }
    }

    //get progress for view product
    private class MyWebChromeClient extends WebChromeClient {
        /**
         * Forwards page-load progress to the activity's progress indicator.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            setProgress(newProgress * 1000);
        }
    }

    @Override
    public void onFolderSelection(@NonNull FolderChooserDialog dialog, @NonNull File folder) {
        // Same setup as the backup extra in onCreate: the chosen folder becomes the external
        // export destination before Export starts.
        PrefUtils.setExternalStorage(folder.getAbsolutePath());
        PrefUtils.setExportDestination(BackupPreferenceFragment.ExportDestination.EXTERNAL);
        new Export().start();
    }

    @Override
    public void onFolderChooserDismissed(@NonNull FolderChooserDialog dialog) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first and falls back to default handling only when
        // there is no history.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each stage has its own try, so a failure in one still lets the next run; every toast is
     * posted to the UI thread through the static context.
     */
    public class Export extends Thread {
        @Override

        public void run() {

            try {
                // Stage one makes a new backup to the current export destination.
                ExportUtils.makeNewBackUp(PrefUtils.getExportDestination(), "");
                ((WebViewActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(App.getContext(), "Z\u00e1loha \u010d. 1 ud\u011bl\u00e1na", Toast.LENGTH_SHORT).show();
                    }
                });

            } catch (Exception e) {
                ((WebViewActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(App.getContext(), "Z\u00e1loha \u010d. 1 selhala", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            try {
                // Stage two reports success after the quick partial export but before exportDB, so
                // if exportDB throws, both the success toast and the failure toast appear.
                ExportUtils.exportDBQuickPartly();
                ((WebViewActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(App.getContext(), "Z\u00e1loha \u010d. 2 po \u010d\u00e1stech hotova", Toast.LENGTH_SHORT).show();
                    }
                });
                ExportUtils.exportDB(PrefUtils.getExportDestination(), false, "");
            } catch (Exception e) {
                ((WebViewActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(App.getContext(), "Z\u00e1loha \u010d. 2 selhala", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            try {
                ((WebViewActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(App.getContext(), "Z\u00e1loha \u010d. 3 star\u00e1 ud\u011bl\u00e1na", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                ((WebViewActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(App.getContext(), "Z\u00e1loha \u010d. 3 selhala", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            super.run();
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving this activity ends the whole process, including any Export thread still
        // running; a configuration change such as a rotation does not.
        if (!isChangingConfigurations()) System.exit(0);
    }
}
