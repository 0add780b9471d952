/*
 * Shows the DjFragment screen under a toolbar with an up arrow, and its menu sorts that screen by
 * name, time or id. A static context field keeps the last created instance, which other code
 * reaches through getContext.
 */
package cz.pelraren.pexeso.ui.activity;

import android.content.Context;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.ui.fragment.screen.DjFragment;

public class DjActivity extends AppCompatActivity {

    ActionBar toolbarw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dj);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbarw = getSupportActionBar();
        // getSupportActionBar can return null, so the toolbar setup is guarded.
        if (toolbarw != null) {
            toolbarw.setDisplayHomeAsUpEnabled(true);
            toolbarw.setDisplayShowHomeEnabled(true);
            toolbarw.setTitle(R.string.damejidlo);
        }
        // Null until the first onCreate; each later instance overwrites it.
        context = this;
    }

    private static Context context;

    public static Context getContext() {
        // return activity context
        return context;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.dj_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The up arrow behaves like back.
                onBackPressed();
                break;
            // Requires the last fragment in the manager to be the DjFragment; exactly one sort
            // flag is true per item: the first for name, the second for time, the third for id.
            case R.id.name:
                ((DjFragment) getSupportFragmentManager().getFragments().get(getSupportFragmentManager().getFragments().size() - 1)).sortList(true, false, false);
                break;
            case R.id.time:
                ((DjFragment) getSupportFragmentManager().getFragments().get(getSupportFragmentManager().getFragments().size() - 1)).sortList(false, true, false);
                break;
            case R.id.id:
                ((DjFragment) getSupportFragmentManager().getFragments().get(getSupportFragmentManager().getFragments().size() - 1)).sortList(false, false, true);
                break;
        }

        // Every item, including unmatched ones, is reported as handled.
        return true;
    }

}
