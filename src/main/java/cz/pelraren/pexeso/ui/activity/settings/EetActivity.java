/*
 * Settings screen that edits stored EET preferences and checks the certificate by sending one
 * validation request. It also resends stored Eet records that were never marked as sent. The
 * stored preferences are the shop and register ids, the two tax ids, the certificate path and
 * password, and several flags. Every edit clears the stored use flag and unticks useIt; a
 * successful response in handleValidEetResponse or handleEetResponse sets proved and ticks it
 * again, so the flag turns on only after a fresh check. Requests run through APICallManager with
 * this activity as listener, and onAPICallRespond dispatches each result by request class. Both
 * onAPICallRespond and onAPICallFail advance the static progress dialog that makeProgress opens
 * for bulk resends. Static fields hold the current instance, the dialog and its counters, so the
 * static helpers work only while an instance sits between onCreate and onDestroy.
 */
package cz.pelraren.pexeso.ui.activity.settings;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.folderselector.FileChooserDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.client.NetworkingUtils;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.APICallTask;
import cz.pelraren.pexeso.core.client.storage.ResponseStatus;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.EETEntity;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.PostEET;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.PostValidateEE;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.RePostEET;
import cz.pelraren.pexeso.core.client.storage.response.Response;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.EET.Eet;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.utils.EET;
import cz.pelraren.pexeso.core.utils.EETUtils.KeyStoreMaker;
import cz.pelraren.pexeso.core.utils.Utils;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The activity is both the callback for the certificate file chooser and the listener for every
 * API call it starts, so all results arrive in onAPICallRespond or onAPICallFail.
 */
public class EetActivity extends AppCompatActivity implements FileChooserDialog.FileCallback, APICallListener {

    /**
     * Manager of the most recent request. Each send creates a new one and overwrites this field,
     * and onAPICallRespond calls finishTask on whatever it holds at that moment.
     */
    public static APICallManager mApiCallManager;
    /**
     * Progress dialog for a bulk resend. It stays null until makeProgress first runs, and the try
     * blocks around its use absorb that case.
     */
    private static MaterialDialog matt;
    /**
     * Current activity instance, set in onCreate and cleared in onDestroy. Static helpers, casts
     * and dialog builders reach the activity through it.
     */
    private static Context context;
    /**
     * Number of results the progress dialog waits for, set by makeProgress.
     */
    private static int pocet = 0;
    /**
     * Results and failures counted since makeProgress reset it; the dialog closes when this equals
     * pocet.
     */
    private static int progressCount = 0;
    EditText dic, dic_pov;
    CheckBox useIt;
    TextView way;
    /**
     * One-shot permission for useIt. It is set true just before a successful validation ticks the
     * box, and the useIt listener resets it on every change, so a manual tick without a fresh
     * validation is undone.
     */
    boolean proved = false;
    /**
     * Absolute path of the last file picked in the chooser; validate reads the path from the way
     * view instead.
     */
    String eetWay = null;

    /**
     * Resets both counters, then builds the dialog through runOnUiThread, which requires context
     * to hold the current EetActivity. Example: makeProgress(3) sets pocet to 3 and progressCount
     * to 0, and the third call of increatDialog closes the dialog.
     */
    public static void makeProgress(final int max) {
        pocet = max;
        progressCount = 0;
        ((EetActivity) getContext()).runOnUiThread((new Runnable() {

            @Override
            public void run() {
                // Closes any dialog left from an earlier batch before matt is replaced, so the old
                // one is not left on screen.
                dismistakeProgress();
                // progress(false, max, true) makes a determinate bar from 0 to max that also shows
                // the current count.
                matt = new MaterialDialog.Builder(EetActivity.getContext()).
                        title(R.string.wait)
                        .content(R.string.please_wait_to_restart).
                                progress(false, max, true)
                        .show();
            }
        }));
    }

    /**
     * Called once per response and once per failure, whether or not a batch dialog is open.
     */
    public static void increatDialog() {
        progressCount++;
        // Absorbs the exception raised when no dialog exists, e.g. after a single validation
        // request outside a batch.
        try {
            matt.incrementProgress(1);
        } catch (Exception e) {

        }
        // Equality test: the dialog closes on the result that brings the count to the batch size;
        // results counted after that do not reach this branch again.
        if (progressCount == pocet) {
            dismistakeProgress();
        }
    }

    /**
     * Makes the dialog cancelable, then dismisses and cancels it. Any exception, including one
     * from a null matt, is ignored, so callers may call this at any time.
     */
    public static void dismistakeProgress() {
        try {
            matt.setCancelable(true);
            matt.dismiss();
            matt.cancel();
        } catch (Exception e) {

        }
    }

    /**
     * Returns the static instance, which is null before the first onCreate and after that
     * instance's onDestroy.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Shows msg as the error popup of editText, spanned white over its full length, with the
     * system info icon in place of the default error mark. In this screen it works as a help hint
     * on the id fields.
     */
    public static void setErrorMsg(String msg, EditText editText) {
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.WHITE);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(msg);
        ssbuilder.setSpan(fgcspan, 0, msg.length(), 0);

        Drawable icon = App.getContext().getResources().getDrawable(
                android.R.drawable.ic_menu_info_details);

        editText.setError(ssbuilder, icon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme runs before setContentView so the inflated views use the chosen style. Values 2
        // to 5 pick a variant; any other value keeps the default theme.
        switch (PrefUtils.getTheme()) {
            case 2:
                setTheme(R.style.PreferencesThemeApp2Awis);
                break;
            case 3:
                setTheme(R.style.PreferencesThemeApp2Fresh);
                break;
            case 4:
                setTheme(R.style.PreferencesThemeApp2Coffe);
                break;
            case 5:
                setTheme(R.style.PreferencesThemeApp2Lady);
                break;
            default:
                break;
        }
        setContentView(R.layout.preferences_eet);
        // Both blocks are guarded because getSupportActionBar can return null when the theme has
        // no action bar. The title is wrapped in a font tag so it renders white.
        ActionBar actionbar = null;
        try {
            actionbar = getSupportActionBar();
        } catch (Exception e) {

        }
        /* show the default Up button in the action bar */
        try {
            actionbar.setHomeButtonEnabled(true);
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowTitleEnabled(true);
            actionbar.setDisplayUseLogoEnabled(true);
            actionbar.setIcon(R.drawable.ic_ikona_eet_ern);
            actionbar.setTitle(Html.fromHtml("<font color=\"white\">"
                    + getString(R.string.eet) + "</font>"));
        } catch (Exception e) {

        }
        // The toolbar background follows the same theme numbers as above, and the plain tool_bar
        // drawable is used for any other value.
        try {
            /* set tool bar according to theme */
            switch (PrefUtils.getTheme()) {
                case 2:
                    actionbar.setBackgroundDrawable(App.getContext()
                            .getResources().getDrawable(R.drawable.tool_bar_awis));
                    break;
                case 3:
                    actionbar.setBackgroundDrawable(App.getContext()
                            .getResources().getDrawable(R.drawable.tool_bar_fresh));
                    break;
                case 4:
                    actionbar.setBackgroundDrawable(App.getContext()
                            .getResources().getDrawable(R.drawable.tool_bar_coffe));
                    break;
                case 5:
                    actionbar.setBackgroundDrawable(App.getContext()
                            .getResources().getDrawable(R.drawable.tool_bar_lady));
                    break;
                default:
                    actionbar.setBackgroundDrawable(App.getContext()
                            .getResources().getDrawable(R.drawable.tool_bar));
                    break;
            }
        } catch (Exception e) {

        }
        // Stored before any listener or dialog can call getContext.
        context = this;
        CheckBox eetServerTest = findViewById(R.id.eet_server_test);
        // The test-server box is hidden from every role but SERVICE. It is still bound, so its
        // stored value stays in effect for the other roles.
        if (PrefUtils.getLoggedUser().getRole() != User.UserRole.SERVICE) {
            eetServerTest.setVisibility(View.GONE);
        }
        eetServerTest.setChecked(PrefUtils.isUseEetTestServer());
        eetServerTest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // One box drives two preferences: use of the test server and presentation mode
                // both follow it.
                PrefUtils.setUseEetTestServer(isChecked);
                PrefUtils.setEetPrezentation(isChecked);
            }
        });
        CheckBox beznyrezim = findViewById(R.id.beznyrezim);
        beznyrezim.setChecked(PrefUtils.isEETRezim());
        beznyrezim.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Switching this mode invalidates any earlier validation, so the use flag is
                // cleared and useIt unticked.
                PrefUtils.setEETRezim(isChecked);
                PrefUtils.setEetUse(false);
                useIt.setChecked(false);
            }
        });
        CheckBox isShowDIC = findViewById(R.id.dic_on_bill);
        isShowDIC.setChecked(PrefUtils.isShowDIC());
        isShowDIC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                PrefUtils.setShowDIC(isChecked);
            }
        });
        CheckBox isCardInclude = findViewById(R.id.card_include);
        isCardInclude.setChecked(PrefUtils.isCardInclude());
        isCardInclude.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                PrefUtils.setCardInclude(isChecked);
            }
        });
        useIt = findViewById(R.id.useit);
        useIt.setChecked(PrefUtils.isEetUse());
        useIt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // A tick persists only when proved was set by a successful validation. Each branch
                // clears proved, so one validation permits one tick. Trace: handleValidEetResponse
                // sets proved to true and calls setChecked(true); this listener then sees
                // isChecked and proved both true, stores the flag and clears proved.
                if (isChecked && proved) {
                    proved = false;
                    PrefUtils.setEetUse(true);
                    useIt.setChecked(true);
                } else if (!isChecked) {
                    proved = false;
                    PrefUtils.setEetUse(false);
                    useIt.setChecked(false);
                } else {
                    // A tick without proved is reverted here. Unticking re-enters this listener
                    // through the branch above, which stores false again.
                    proved = false;
                    PrefUtils.setEetUse(false);
                    useIt.setChecked(false);
                }
            }
        });
        CheckBox takeaway = findViewById(R.id.gastro_takeaway);
        // Takeaway is shown only in GASTRO apps and only to OWNER or SERVICE users; either check
        // alone can hide it.
        if (PrefUtils.getAppType() != AppType.GASTRO) {
            takeaway.setVisibility(View.GONE);
        }
        User user = PrefUtils.getLoggedUser();
        if (!user.getRole().equals(User.UserRole.OWNER) && !user.getRole().equals(User.UserRole.SERVICE)) {
            takeaway.setVisibility(View.GONE);
        }
        takeaway.setChecked(PrefUtils.isEetTakeaway());
        takeaway.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                PrefUtils.setEetTakeaway(isChecked);
            }
        });

        CheckBox repeater = findViewById(R.id.repeater);
        // This screen only edits the stored auto-resend flag; other code acts on it.
        repeater.setChecked(PrefUtils.isAutoResended());
        repeater.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                PrefUtils.setAutoResended(isChecked);
            }
        });
        EditText eetProvozovna = findViewById(R.id.eet_provozovna);
        // The help hint is attached first. The watcher is added only after setText, so loading the
        // saved id does not clear the use flag.
        setErrorMsg(App.getStr(R.string.id_prov_help), eetProvozovna);
        eetProvozovna.setText(PrefUtils.getEetProvozovna());
        eetProvozovna.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any keystroke invalidates the earlier validation and unticks useIt;
                // afterTextChanged stores the text exactly as typed.
                PrefUtils.setEetUse(false);
                useIt.setChecked(false);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // NOTHING
            }

            @Override
            public void afterTextChanged(Editable s) {
                PrefUtils.setEetProvozovna(s.toString());
            }
        });
        EditText eetPokladna = findViewById(R.id.eet_pokladna);
        setErrorMsg(App.getStr(R.string.id_pokl_help), eetPokladna);
        eetPokladna.setText(PrefUtils.getEetPokladna());
        eetPokladna.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                PrefUtils.setEetUse(false);
                useIt.setChecked(false);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // NOTHING
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The register id is stored as typed, with no trimming or case change.
                PrefUtils.setEetPokladna(s.toString());
            }
        });
        dic = findViewById(R.id.eet_dic);
        dic_pov = findViewById(R.id.eet_dic_pov);
        // This field is bound to the stored EET password through getEetPassword and nameWhatcher.
        EditText nazev = findViewById(R.id.eet_password);
        way = findViewById(R.id.eet_location);
        // The path view starts with the path saved by the last validate, if there is one.
        if (PrefUtils.getEetWay2() != null) {
            way.setText(PrefUtils.getEetWay2());
        }
        Button button = findViewById(R.id.eet_button);
        Button check = findViewById(R.id.eet_check);

        check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This toast only reports that the settings are already proved; the gate and
                // validation below still run.
                if (PrefUtils.isEetUse()) {
                    Toast.makeText(App.getContext(), R.string.have_been_proved, Toast.LENGTH_SHORT).show();
                }

                // Validation is refused once the last server time passes a fixed millisecond
                // threshold, unless the basic, unlimited or sto module is active or the app type
                // is BASIC. Refusal also clears the use flag. Example: past the threshold, with
                // all three module flags false and a non-BASIC app, the permission toast shows and
                // validate is not called.
                if (PrefUtils.getLastServerTime() > 1536616799000L &&
                        !PrefUtils.isBasicModule() &&
                        !PrefUtils.getModulUnlimited() &&
                        !PrefUtils.isModulSto() &&
                        AppType.BASIC != PrefUtils.getAppType()) {
                    PrefUtils.setEetUse(false);
                    Toast.makeText(App.getContext(), R.string.permission_denide, Toast.LENGTH_SHORT).show();
                } else {
                    validate();
                }
            }
        });
        TextWatcher nameWhatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                PrefUtils.setEetUse(false);
                useIt.setChecked(false);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // NOTHING
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The password is stored as typed on every change, before any validation.
                PrefUtils.setEetPassword(s.toString());
            }
        };
        // Each edit of the main tax id is copied into dic_pov, so dic_pov follows dic. Example:
        // typing "cz123" stores "CZ123" as DIC here and, through povWatcher, as DicPov.
        TextWatcher dicWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                PrefUtils.setEetUse(false);
                useIt.setChecked(false);
                // Setting dic_pov fires povWatcher, which clears the use flag again and stores the
                // same text uppercased.
                dic_pov.setText(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // NOTHING
            }

            @Override
            public void afterTextChanged(Editable s) {
                PrefUtils.setDic(s.toString().toUpperCase());
            }
        };
        TextWatcher povWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                PrefUtils.setEetUse(false);
                useIt.setChecked(false);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // NOTHING
            }

            @Override
            public void afterTextChanged(Editable s) {
                PrefUtils.setDicPov(s.toString().toUpperCase());
            }
        };
        // Values are loaded before the watchers are attached. Opening the screen therefore neither
        // clears the use flag nor copies dic over a different stored dic_pov.
        dic.setText(PrefUtils.getDIC());
        dic_pov.setText(PrefUtils.getDICPov());
        dic.addTextChangedListener(dicWatcher);
        dic_pov.addTextChangedListener(povWatcher);
        nazev.setText(PrefUtils.getEetPassword());
        nazev.addTextChangedListener(nameWhatcher);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker is limited to .p12 files; the chosen path arrives in onFileSelection.
                new FileChooserDialog.Builder((EetActivity) getContext())
                        .extensionsFilter(".p12")
                        .tag("optional-identifier")
                        .show((EetActivity) getContext());
            }
        });
        // On API 23 and later, storage permission is requested at runtime with request code 0,
        // which onRequestPermissionsResult matches.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted, request it
                ActivityCompat.requestPermissions((EetActivity) getContext(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any progress dialog so it does not outlive the window.
        dismistakeProgress();
        // Clears context only while it still points at this instance. A newer instance created
        // before this one is destroyed keeps its reference.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // A grant needs no action. A denial, or an empty result when the request was
                // interrupted, shows a toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    // permission denied
                    Toast.makeText(App.getContext(), "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    public void onFileSelection(@NonNull FileChooserDialog dialog, @NonNull File file) {
        // The view text, not eetWay, is what validate later saves as the certificate path.
        eetWay = file.getAbsolutePath();
        way.setText(file.getAbsolutePath());
    }

    @Override
    public void onFileChooserDismissed(@NonNull FileChooserDialog dialog) {
        // cancelled
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.eet, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The Up button acts like back.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.eet_resend:
                // The resend entry lists every stored record not marked as sent. A null list does
                // nothing and an empty one shows a toast.
                final List<Eet> listEet = AppStorage.EETHandler.getAllUnsended();
                if (listEet != null) {
                    if (listEet.isEmpty()) {
                        Toast.makeText(App.getContext(), R.string.everything_sended, Toast.LENGTH_LONG).show();
                    } else {
                        int velikost = listEet.size();
                        // Each label is total, tax id and UUID. Positions match listEet, so the
                        // which index in the item callback selects the record.
                        List<String> listString = new ArrayList<>();
                        for (Eet i : listEet) {
                            listString.add(i.getTotal() + " " + i.getDic() + "( " + i.getUUID() + ")");
                        }
                        new MaterialDialog.Builder(getContext())
                                .title(R.string.eet)
                                .items(listString)
                                .positiveText(R.string.odeslat)
                                .negativeText(R.string.cancel)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, final int which, CharSequence text) {

                                        // Per-record actions are offered only when the EET module
                                        // flag is set; otherwise tapping an item does nothing.
                                        if (PrefUtils.isEetModul()) {
                                            new MaterialDialog.Builder(getContext())
                                                    .title(R.string.edit)
                                                    .positiveText(R.string.odeslat)
                                                    .negativeText(R.string.delete)
                                                    .neutralText(R.string.send_with_actual_user)
                                                    .callback(new MaterialDialog.ButtonCallback() {

                                                        @Override
                                                        public void onPositive(MaterialDialog dialog) {
                                                            super.onPositive(dialog);
                                                            // Resends the record as stored, keeping its own
                                                            // production flag, and only when online; offline the
                                                            // button does nothing. The result is handled in
                                                            // handleReEetResponse.
                                                            if (NetworkingUtils.isOnline()) {
                                                                EET eet = new EET();
                                                                mApiCallManager = new APICallManager();
                                                                RePostEET postEET = new RePostEET(eet.makeSoapFromListBillItemsCall(listEet.get(which)).getEnvelope(), listEet.get(which).isProduction());
                                                                mApiCallManager.executeTask(postEET, (EetActivity) EetActivity.getContext());
                                                            }
                                                        }

                                                        @Override
                                                        public void onNegative(MaterialDialog dialog) {
                                                            super.onNegative(dialog);
                                                            // Removes the record through deleteViceDic without
                                                            // contacting the server.
                                                            AppStorage.EETHandler.deleteViceDic(listEet.get(which));
                                                        }

                                                        @Override
                                                        public void onNeutral(MaterialDialog dialog) {
                                                            super.onNeutral(dialog);
                                                            EET eet = new EET();
                                                            if (NetworkingUtils.isOnline()) {
                                                                mApiCallManager = new APICallManager();
                                                                // The envelope is rebuilt with the currently logged
                                                                // user before resending.
                                                                RePostEET postEET = new RePostEET(eet.makeSoapFromListBillItemsCall(listEet.get(which), PrefUtils.getLoggedUser()).getEnvelope(), listEet.get(which).isProduction());
                                                                mApiCallManager.executeTask(postEET, (EetActivity) EetActivity.getContext());
                                                            }
                                                        }
                                                    })
                                                    .show();
                                        }
                                    }
                                })
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // Bulk resend opens a progress dialog sized to the list,
                                        // then a worker thread sends the records in order with a
                                        // 5000 ms pause after each. Example: three records start
                                        // at about 0, 5 and 10 seconds, and the dialog closes
                                        // after the third response or failure.
                                        if (NetworkingUtils.isOnline()) {
                                            makeProgress(listEet.size());
                                            new Thread(new Runnable() {
                                                public void run() {
                                                    for (Eet i : listEet) {
                                                        EET eet = new EET();
                                                        mApiCallManager = new APICallManager();
                                                        RePostEET postEET = new RePostEET(eet.makeSoapFromListBillItemsCall(i).getEnvelope(), i.isProduction());
                                                        // This instance is passed directly as listener,
                                                        // instead of the static context used by the
                                                        // single-record actions.
                                                        mApiCallManager.executeTask(postEET, EetActivity.this);
                                                        try {
                                                            // An interrupt only cuts the current pause short;
                                                            // the loop goes on with the next record.
                                                            Thread.sleep(5000);
                                                        } catch (InterruptedException e) {
                                                        }
                                                    }
                                                }
                                            }).start();
                                        } else {
                                            Toast.makeText(App.getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                                .show();
                    }
                }
                return true;
            default:
                // Any other menu item also closes the screen.
                onBackPressed();
                return true;
        }
    }

    private void validate() {
        // Both tax ids are saved trimmed but not uppercased, overwriting what the watchers stored.
        // An empty secondary id falls back to the main one, e.g. dic "CZ123" with a blank dic_pov
        // gives "CZ123" for both.
        PrefUtils.setDic(dic.getText().toString().trim());
        PrefUtils.setDicPov(dic_pov.getText().toString().trim());
        if (PrefUtils.getDICPov().isEmpty()) {
            PrefUtils.setDicPov(PrefUtils.getDIC());
        }
        // The path from the view is saved first, then KeyStoreMaker.init is tried with it and the
        // stored password. A null result clears the use flag, unticks useIt and returns before any
        // request is built.
        PrefUtils.setEetWay2(way.getText().toString());
        if (KeyStoreMaker.init(PrefUtils.getEetWay2(), PrefUtils.getEetPassword()) == null) {
            PrefUtils.setEetUse(false);
            useIt.setChecked(false);
            Toast
                    .makeText(App.getContext(), R.string.wrong_certifi,
                            Toast.LENGTH_LONG).show();
            return;
        }
        // Builds a throwaway Eet with a fresh random UUID, the current send date, totals of 1.0
        // and a production flag opposite to the test-server setting. makeSoapValidate turns it
        // into the record whose envelope is sent.
        Eet poukaz = new Eet();
        poukaz.setProduction(!PrefUtils.isUseEetTestServer());
        poukaz.setUUID(UUID.randomUUID().toString());
        poukaz.setDateSended(Utils.makeDateForEET(new Date()));
        poukaz.setOdeslano(false);
        poukaz.setCanonizovano(false);
        poukaz.setTotal(1.0);
        poukaz.setVat0base(1.0);

        EET eet = new EET();
        Eet poukazPrijaty = eet.makeSoapValidate(poukaz);
        if (NetworkingUtils.isOnline()) {
            mApiCallManager = new APICallManager();
            // PostValidateEE carries the envelope and 30000; its result is handled by
            // handleValidEetResponse.
            PostValidateEE postEET = new PostValidateEE(poukazPrijaty.getEnvelope(), 30000);
            mApiCallManager.executeTask(postEET, (EetActivity) getContext());
        } else {
            Toast
                    .makeText(getContext(), R.string.no_internet,
                            Toast.LENGTH_LONG).show();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onAPICallRespond(@NonNull APICallTask APICallTask, ResponseStatus responseStatus, Response<?> response) {
        // Dispatch uses exact class equality, so subclasses of these request types are not
        // matched. PostEET and PostValidateEE results are dropped while no instance is registered.
        // RePostEET results are handled even then, since their handler writes stored records.
        if (APICallTask.getRequest().getClass().equals(PostEET.class) && getContext() != null) {
            handleEetResponse((Response<EETEntity>) response, APICallTask, responseStatus);
        }
        if (APICallTask.getRequest().getClass().equals(PostValidateEE.class) && getContext() != null) {
            handleValidEetResponse((Response<EETEntity>) response, APICallTask, responseStatus);
        }
        if (APICallTask.getRequest().getClass().equals(RePostEET.class)) {
            handleReEetResponse((Response<EETEntity>) response, APICallTask, responseStatus);
        }
        // Every response counts toward the progress dialog, including validation responses outside
        // a batch.
        increatDialog();
        mApiCallManager.finishTask(APICallTask);
    }

    /**
     * A successful resend keeps the fik in the stored record of the UUID echoed in the response
     * and marks it as sent; a response carrying an error leaves it unsent so it appears in the
     * next resend list.
     */
    private void handleReEetResponse(@NonNull Response<EETEntity> response, APICallTask APICallTask, ResponseStatus responseStatus) {
        if (response.isError()) {
            // Logs the status code, status message, error type and error message, then shows the
            // server message.
            App.log("Request.onAPICallFail(Request): " + responseStatus.getStatusCode() + " " + responseStatus.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
            Toast
                    .makeText(App.getContext(),
                            response.getErrorMessage(),
                            Toast.LENGTH_LONG).show();
        } else if (APICallTask.getRequest().getClass().equals(RePostEET.class)) {
            EETEntity odpovedZE = response.getResponseObject();
            if (odpovedZE != null) {
                if (odpovedZE.getError() == null) {
                    Toast.makeText(App.getContext(), odpovedZE.getUuid(), Toast.LENGTH_SHORT).show();
                    for (Eet sale : AppStorage.EETHandler.getByUUID(odpovedZE.getUuid())) {
                        sale.setFik(odpovedZE.getFik());
                        AppStorage.EETHandler.update(sale);
                    }
                    AppStorage.EETHandler.odeslano(odpovedZE.getUuid());
                }
            }
        }
    }

    /**
     * Success is recognised only when the response's error text equals a fixed message string; any
     * other text shows not_valid. If the use flag is already set, the handler returns before the
     * success toast.
     */
    private void handleValidEetResponse(@NonNull Response<EETEntity> response, APICallTask APICallTask, ResponseStatus responseStatus) {
        if (response.isError()) {
            App.log("Request.onAPICallFail(Request): " + responseStatus.getStatusCode() + " " + responseStatus.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
            Toast
                    .makeText(getContext(), R.string.not_valid,
                            Toast.LENGTH_LONG).show();
            Toast
                    .makeText(App.getContext(),
                            response.getErrorMessage(),
                            Toast.LENGTH_LONG).show();
        } else if (APICallTask.getRequest().getClass().equals(PostValidateEE.class)) {
            EETEntity odpovedZE = response.getResponseObject();
            if (odpovedZE != null) {
                if (odpovedZE.getError()
                        .equals("Datovou zpravu evidovane trzby v overovacim modu se podarilo zpracovat")) {
                    if (PrefUtils.isEetUse()) {
                        return;
                    }
                    // Enabling requires the main currency language and country to form the cs_CZ
                    // locale. Example: "cs" with "CZ" enables at once, while "en" with "GB" opens
                    // a dialog offering to switch both preferences first.
                    Locale l2 = new Locale("cs", "CZ");
                    Locale current = new Locale(PrefUtils.getMainCurrencyLanguage(),
                            PrefUtils.getCountry());
                    if (current.equals(l2)) {
                        PrefUtils.setEetUse(true);
                        // proved is set before useIt.setChecked(true), so the useIt listener keeps
                        // the tick.
                        proved = true;
                        // Bill printing is switched on if it was off, with a toast asking the user
                        // to print.
                        if (PrefUtils.printingBills()) {

                        } else {
                            PrefUtils.setPrintingBills(true);
                            Toast.makeText(App.getContext(),
                                    R.string.please_print, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        PrefUtils.setEetUse(true);
                        useIt.setChecked(true);
                        try {
                            // The path stored by validate() is passed on as it stands.
                            moveFile(PrefUtils.getEetWay2());
                        } catch (IOException e) {
                        }
                    } else {
                        new MaterialDialog.Builder(getContext())
                                .title(R.string.different_main_currency)
                                .content(R.string.different_main_currency_content)
                                .positiveText(R.string.change)
                                .negativeText(R.string.storno)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        // Choosing change rewrites language and country to cs and
                                        // CZ, then enables exactly as the matching branch above;
                                        // storno leaves the flag off.
                                        PrefUtils.setMainCurrencyLanguage("cs");
                                        PrefUtils.setCountry("CZ");
                                        if (PrefUtils.printingBills()) {

                                        } else {
                                            PrefUtils.setPrintingBills(true);
                                            Toast
                                                    .makeText(
                                                            App
                                                                    .getContext(),
                                                            R.string.please_print,
                                                            Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                        proved = true;
                                        PrefUtils.setEetUse(true);
                                        useIt.setChecked(true);
                                        try {
                                            moveFile(PrefUtils.getEetWay2());
                                        } catch (IOException e) {

                                        }

                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        super.onNegative(dialog);
                                    }
                                }).show();
                    }
                    // This toast shows for every matching response, even while the currency dialog
                    // is still open.
                    Toast.makeText(getContext(),
                            R.string.valid_certificate,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(),
                            R.string.not_valid, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Same flow as handleValidEetResponse, but for PostEET responses. A success empties the path
     * view instead of saving the path again.
     */
    private void handleEetResponse(@NonNull Response<EETEntity> response, APICallTask APICallTask, ResponseStatus responseStatus) {
        if (response.isError()) {
            App.log("Request.onAPICallFail(Request): " + responseStatus.getStatusCode() + " " + responseStatus.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
            Toast
                    .makeText(getContext(), R.string.not_valid,
                            Toast.LENGTH_LONG).show();
            Toast
                    .makeText(App.getContext(),
                            response.getErrorMessage(),
                            Toast.LENGTH_LONG).show();
        } else if (APICallTask.getRequest().getClass().equals(PostEET.class)) {
            EETEntity odpovedZE = response.getResponseObject();
            if (odpovedZE != null) {
                if (odpovedZE.getError()
                        .equals("Datovou zpravu evidovane trzby v overovacim modu se podarilo zpracovat")) {
                    if (PrefUtils.isEetUse()) {
                        return;
                    }
                    Locale l2 = new Locale("cs", "CZ");
                    Locale current = new Locale(PrefUtils.getMainCurrencyLanguage(),
                            PrefUtils.getCountry());
                    if (current.equals(l2)) {
                        PrefUtils.setEetUse(true);
                        proved = true;
                        if (PrefUtils.printingBills()) {

                        } else {
                            PrefUtils.setPrintingBills(true);
                            Toast.makeText(App.getContext(),
                                    R.string.please_print, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        // Empties the path view only; the path stored in preferences keeps its
                        // value.
                        way.setText("");
                        PrefUtils.setEetUse(true);
                        useIt.setChecked(true);
                    } else {
                        new MaterialDialog.Builder(getContext())
                                .title(R.string.different_main_currency)
                                .content(R.string.different_main_currency_content)
                                .positiveText(R.string.change)
                                .negativeText(R.string.storno)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        PrefUtils.setMainCurrencyLanguage("cs");
                                        PrefUtils.setCountry("CZ");
                                        if (PrefUtils.printingBills()) {

                                        } else {
                                            PrefUtils.setPrintingBills(true);
                                            Toast
                                                    .makeText(
                                                            App
                                                                    .getContext(),
                                                            R.string.please_print,
                                                            Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                        way.setText("");
                                        proved = true;
                                        PrefUtils.setEetUse(true);
                                        useIt.setChecked(true);
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        super.onNegative(dialog);
                                    }
                                }).show();
                    }
                    Toast.makeText(getContext(),
                            R.string.valid_certificate,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(),
                            R.string.not_valid, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Only PostEET failures show a toast. Validation and resend failures are silent here but still
     * advance the progress dialog.
     */
    @Override
    public void onAPICallFail(@NonNull APICallTask APICallTask, ResponseStatus responseStatus, Exception e) {
        if (APICallTask.getRequest().getClass().equals(PostEET.class) && getContext() != null) {
            Toast.makeText(getContext(), R.string.not_valid,
                    Toast.LENGTH_LONG).show();
        }
        increatDialog();
    }

    /**
     * Only stores filePath as the certificate path preference; nothing is read or moved, so this
     * body never throws the declared IOException.
     */
    private static void moveFile(String filePath) throws IOException {
        PrefUtils.setEetWay2(filePath);
    }

    /**
     * Requests a transfer of the source channel's full size from position 0 into the destination.
     * The nested finally closes the destination channel even when closing the source throws.
     */
    private static void copyFile(FileInputStream fromFile, FileOutputStream toFile)
            throws IOException {
        FileChannel fromChannel = null;
        FileChannel toChannel = null;
        try {
            fromChannel = fromFile.getChannel();
            toChannel = toFile.getChannel();
            fromChannel.transferTo(0, fromChannel.size(), toChannel);
        } finally {
            try {
                if (fromChannel != null) {
                    fromChannel.close();
                }
            } finally {
                if (toChannel != null) {
                    toChannel.close();
                }
            }
        }
    }
}
