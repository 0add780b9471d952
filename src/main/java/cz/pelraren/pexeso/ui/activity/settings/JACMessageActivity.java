/*
 * Shows the stored JAC messages in a vertical list and lets the user add, edit, switch on or off
 * and delete them. onCreate styles the action bar, then loads every message from
 * AppStorage.JACMessageHandler into a JACMessageEditAdapter. The adapter reports edit, delete and
 * active-toggle actions back through OnActionJacMessage, and the edit dialog reports accept or
 * reject through JACEditMessageLisener. After each change is written to storage, setAdapter
 * reloads the whole list into the existing adapter instead of patching single rows.
 */
package cz.pelraren.pexeso.ui.activity.settings;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.JAC.MessageEntity;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.adapter.JAC.JACMessageEditAdapter;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACMessageEditDialog;

import java.util.ArrayList;
import java.util.List;

public class JACMessageActivity extends AppCompatActivity
        implements JACMessageEditAdapter.OnActionJacMessage, JACMessageEditDialog.JACEditMessageLisener {

    /**
     * Set in onCreate; setAdapter casts its adapter, so no callback that reloads the list may run
     * before onCreate has attached the adapter.
     */
    private RecyclerView list;


    private boolean user = true;
    private boolean table = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getSupportActionBar can return null when the theme has no action bar; the following try
        // then swallows the NullPointerException so the screen still opens, just without the
        // styled bar.
        ActionBar bar = null;
        try {
            bar = this.getSupportActionBar();
        } catch (Exception ex) {
        }
        try {
            bar.setHomeButtonEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowTitleEnabled(true);
            bar.setDisplayUseLogoEnabled(true);
            bar.setIcon(R.drawable.ic_icons_pexeso_cp);
            bar.setTitle(Html
                    .fromHtml("<font color=\"white\">" + getString(R.string.message)
                            + "</font>"));
        } catch (Exception ignored) {
        }
        // vlozime akci bar
        try {

            // Theme numbers 2 to 5 pick a matching toolbar background and preference theme, while
            // any other value only sets the default background. setTheme runs before
            // setContentView, so the chosen theme applies to the inflated layout.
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


        setContentView(R.layout.activity_jac_message);
        list = findViewById(R.id.list);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(PexesoActivity.getRunningInstance(),
                LinearLayoutManager.VERTICAL, false);

        this.list.setLayoutManager(mLayoutManager);

        List<MessageEntity> message = new ArrayList<>();
        message = AppStorage.JACMessageHandler.getMessage();
        JACMessageEditAdapter adapterList = new JACMessageEditAdapter(message, this);
        this.list.setAdapter(adapterList);
    }

    private void setAdapter(boolean User, boolean table) {

        List<MessageEntity> message = new ArrayList<>();
        message = AppStorage.JACMessageHandler.getMessage();
        // Reuses the adapter made in onCreate and hands it a freshly loaded list, so edits,
        // toggles and deletions show without rebuilding the RecyclerView.
        JACMessageEditAdapter adapter = (JACMessageEditAdapter) list.getAdapter();
        adapter.update(message);
    }

    /**
     * Takes a View so it can serve as a click handler from the layout; it opens the dialog on a
     * new empty MessageEntity, and both add and edit pass false for the edit flag.
     */
    public void onAdd(View view) {
        openItemDialog(new MessageEntity(), false);
    }

    @Override
    public void onEdit(MessageEntity message) {
        openItemDialog(message, false);
    }

    @Override
    public void onCancel(final MessageEntity message) {

        // The message is deleted only on the positive button; the negative button just closes the
        // dialog and leaves storage unchanged.
        new MaterialDialog.Builder(this)
                .title(R.string.delete)
                .content(R.string.delete_message)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        AppStorage.JACMessageHandler.delete(message);
                        setAdapter(user, table);
                    }
                })

                .show();


    }

    @Override
    public void onActive(MessageEntity message) {
        // Flips the active flag on the same entity, stores it and reloads, so the row shows the
        // new state read back from storage.
        message.setActive(!message.isActive());
        AppStorage.JACMessageHandler.createOrUpdate(message);
        setAdapter(user, table);
    }

    private void openItemDialog(MessageEntity message, boolean edit) {
        JACMessageEditDialog.newInstance(message, edit, this)
                .show(getSupportFragmentManager(), JACMessageEditDialog.TAG);
    }

    @Override
    public void onReject(MaterialDialog dialog) {
        // Each step sits in its own try so that a failure in one, such as a dialog already
        // dismissed, does not skip the remaining steps.
        try {
            dialog.setCancelable(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            dialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            dialog.cancel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    @Override
    public void onAccept(MessageEntity message, MaterialDialog dialog) {


        // Stored before the dialog closes; createOrUpdate covers both the new entity from onAdd
        // and an existing one from onEdit.
        AppStorage.JACMessageHandler.createOrUpdate(message);
        try {
            dialog.setCancelable(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            dialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            dialog.cancel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        setAdapter(user, table);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home-as-up arrow enabled in onCreate, simply leaves the
        // screen as if back was pressed.
        this.onBackPressed();
        return true;
    }
}
