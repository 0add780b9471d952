package cz.pelraren.pexeso.ui.activity.install;

import android.app.Activity;
import android.os.Bundle;

import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.fragment.install.RasterChooserFragment;

/**
 * The raster (button size) chooser: the POS screen with RasterChooserFragment in its right pane,
 * so the sample buttons are drawn on the real grid. Only the views of the POS screen are built
 * (fakeOnCreate + init), none of its start-up work. The extras of the intent
 * ("start_from_settings") go to the fragment.
 */
public class RasterChooserActivity extends PexesoActivity {

    /** The running chooser; the fragment's dialogs use it. */
    public static Activity context;

    public static Activity getContext() {
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        fakeOnCreate(savedInstanceState);
        context = this;
        init();
        RasterChooserFragment fragment = new RasterChooserFragment();
        fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
        clearAddFragment(fragment);
    }
}
