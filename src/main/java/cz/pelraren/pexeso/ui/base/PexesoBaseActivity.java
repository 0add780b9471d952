package cz.pelraren.pexeso.ui.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.cache.CacheCallbacks;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.helper.Coordinator;

/**
 * Base of the POS activity: the screens of its panes are fragments, changed through the helpers
 * below (each takes the id of the pane's container). Subclasses build their views in init(),
 * which they call from onCreate once their own set-up is done.
 */
public abstract class PexesoBaseActivity extends AppCompatActivity {

    /** The container switchFragment and showClearFragment work on: the right pane. */
    private int mMainContainerId = R.id.rightPaneFragment;

    /**
     * Builds the views of the activity.
     */
    protected abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The buttons take their colours from the theme and their grid from this screen.
        PexesoButton.setModeMode(PrefUtils.getTheme());
        Coordinator.reinit(this);
    }

    /**
     * In MC mode the screen follows the events of the central counter's cache while it is
     * shown (onPause of the subclass unregisters it).
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isMC() && this instanceof CacheCallbacks.AppCacheEventListener) {
            CacheCallbacks.registerEventListener((CacheCallbacks.AppCacheEventListener) this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The real size of the content is known only now.
            Coordinator.reinit(this);
        }
    }

    /**
     * Adds a fragment over the current one; back returns to the previous.
     */
    public void addFragment(Fragment fragment, String tag, int containerId) {
        mMainContainerId = containerId == R.id.dialogPaneFragment ? mMainContainerId : containerId;
        getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /**
     * Replaces the current fragment; back returns to the previous.
     */
    public void replaceFragment(Fragment fragment, String tag, int containerId) {
        mMainContainerId = containerId;
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /**
     * Clears the back stack, then shows the fragment as the first screen of the container.
     */
    public void clearAddFragment(Fragment fragment, int containerId) {
        mMainContainerId = containerId;
        clearBackStack();
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Shows the fragment as the only one of the container: every fragment in it is removed
     * (also those added without the back stack), and the back stack is cleared.
     */
    public void addClearFragment(Fragment fragment, int containerId) {
        mMainContainerId = containerId;
        clearBackStack();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment present : manager.getFragments()) {
            if (present != null && present != fragment && present.getId() == containerId) {
                transaction.remove(present);
            }
        }
        transaction.add(containerId, fragment, fragment.getClass().getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Puts the fragment in place of the current screen without a back-stack entry.
     */
    public void switchFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(mMainContainerId, fragment, fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Clears the back stack and shows the (kept) fragment: shown again when it is still added,
     * else put in the main container.
     */
    public void showClearFragment(PexesoBaseFragment fragment) {
        clearBackStack();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.replace(mMainContainerId, fragment, fragment.getClass().getSimpleName());
        }
        transaction.commitAllowingStateLoss();
    }

    private void clearBackStack() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0 && !manager.isStateSaved()) {
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public boolean isGastro() {
        return PrefUtils.isGastro();
    }

    public boolean isMC() {
        return PrefUtils.isMC();
    }

    public boolean isShop() {
        return PrefUtils.isShop();
    }

    public boolean isPersonal() {
        return PrefUtils.isPersonal();
    }
}
