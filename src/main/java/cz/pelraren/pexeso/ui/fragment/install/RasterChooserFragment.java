/*
 * Shows a scale preview screen with a set of placeholder buttons and a seek bar that rescales them
 * live, so the user sees the new size before committing. The seek bar progress maps to a scale in
 * dp kept in mSeekSize. Confirming saves that scale and opens the main activity. When the screen
 * is opened from settings, a dialog asks first, and on approval a background thread rebuilds
 * stored coordinates, saves the scale and starts InstallActivity. The static dialog and done flag
 * are shared between instance callbacks and the static helpers.
 */
package cz.pelraren.pexeso.ui.fragment.install;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.cache.MyCache;
import cz.pelraren.pexeso.core.configuration.layout.DeviceConfig;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;
import cz.pelraren.pexeso.ui.activity.install.RasterChooserActivity;
import cz.pelraren.pexeso.ui.base.BaseActivity;
import cz.pelraren.pexeso.ui.base.PexesoBaseFragment;
import cz.pelraren.pexeso.ui.base.action.ActionFactory;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonFactory;
import cz.pelraren.pexeso.ui.view.color.ColorPalette;
import cz.pelraren.pexeso.ui.view.helper.Coordinator;
import cz.pelraren.pexeso.ui.view.helper.PointO;

/**
 * Allows the user graphically specify display scale.
 */
public class RasterChooserFragment extends PexesoBaseFragment {

    public static final String TAG = RasterChooserFragment.class.getSimpleName();
    private RelativeLayout content, progras;
    /**
     * Progress dialog shared by makeProgress, which creates it, and dismistakeProgress, which
     * closes it; it is static so the static helpers and the reset thread reach the same instance.
     */
    private static MaterialDialog mat;
    /**
     * Tells the dialog's dismiss listener whether a choice moved on (true) or the user backed out
     * (false), in which case the scale controls are shown again.
     */
    private static boolean done = false;
    /**
     * Scale in dp last picked on the seek bar, kept in the 10 to 35 range by adding 10 to the
     * progress.
     */
    private int mSeekSize = DeviceConfig.SCALE_DEFAULT;
    /**
     * Set from the "start_from_settings" argument; it decides whether confirming asks in a dialog
     * and resets coordinates, or just saves the scale.
     */
    private boolean mFromSettings = false;


    /**
     * No central content is loaded; the preview uses only the buttons added in loadDefaults.
     */
    @Override
    protected void loadCenter() {

    }

    @Override
    protected void loadDefaults() {
        // These preview buttons all use noAction, so they only show how the current scale looks;
        // their grid positions are in scale units and move when the scale changes.
        add(PexesoButtonFactory.newRawButton(getActivity(), ColorPalette.ITEM_ORANGE_2, new Point(8, 10), PexesoButton.getButtonSizeSmall(), R.drawable.new_0043, "", ActionFactory.noAction()));
        add(PexesoButtonFactory.newRawButton(getActivity(), ColorPalette.ITEM_RED_2, new Point(7, 14), PexesoButton.getButtonSizeNormal(), R.drawable.new_0057, "", ActionFactory.noAction()));

        int count = 1;
        // Builds a 3x3 numbered block from (20,10), each cell 3x3. The outer x is the row and the
        // inner y the column, so numbering runs across rows: x=0,y=1 gives "2" at (23,10), and
        // x=1,y=0 gives "4" at (20,13).
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                PexesoButton btn = PexesoButtonFactory.newRawButton(getPexesoActivity(), ColorPalette.BILL_LAVENDER, PointO.add(new Point(20, 10), new Point(y * 3, x * 3)), new Point(3, 3), -1, String.valueOf(count), ActionFactory.noAction());
                // Partly transparent so the block reads as a sample rather than live controls.
                btn.setAlpha(0.7f);
                add(btn);
                count++;
            }
        }
        add(PexesoButtonFactory.newBackButton(getActivity(), new Point(12, 10), new Point(4, 4), ActionFactory.noAction()));
        add(PexesoButtonFactory.newRawButton(getActivity(), ColorPalette.ITEM_TURQUOISE_2, new Point(16, 10), PexesoButton.getButtonSizeSmall(), R.drawable.new_0007, "", ActionFactory.noAction()));
        add(PexesoButtonFactory.newConfirmButton(getActivity(), new Point(12, 14), new Point(8, 4), ActionFactory.noAction()));


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewLayout = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        final ViewGroup fragmentLayout = (ViewGroup) inflater.inflate(R.layout.fragment_install_raster_chooser, viewLayout, true);


        final CheckBox cb = (CheckBox) fragmentLayout.findViewById(R.id.orientation);
        content = (RelativeLayout) fragmentLayout.findViewById(R.id.contents);
        progras = (RelativeLayout) fragmentLayout.findViewById(R.id.progress_text);
        progras.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);

        // The preview has no central panel; the buttons added above are the whole sample.
        withoutCentralPanel();
        // The raster counts as chosen as soon as this view is built, before the user confirms
        // anything.
        PrefUtils.setRasterChosen();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing bundle or a missing key both leave mFromSettings false.
            if (bundle.getBoolean("start_from_settings"))
                mFromSettings = true;
        }
        getPexesoActivity().hideTopBars();


        // Any stored orientation other than "horizontal" starts the checkbox checked.
        if (!PrefUtils.getScreenOrientation().equals("horizontal")) {
            cb.setChecked(true);
        }


        // The orientation checkbox is offered only in shop mode and is hidden otherwise.
        if (isShop()) {
            // On one device brand and model the checkbox is hidden and orientation is forced to
            // vertical.
            if (Build.BRAND.equals("poynt") && Build.MODEL.contains("Poynt")) {
                cb.setVisibility(View.GONE);
                PrefUtils.setScreenOrientation("vertical");
            } else {
                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View pView) {
                        // Checked writes PexesoActivity.ORIANTATION and unchecked writes
                        // "horizontal", matching the initial check state read above.
                        if (cb.isChecked()) {
                            cb.setChecked(true);
                            PrefUtils.setScreenOrientation(PexesoActivity.ORIANTATION);
                        } else {
                            cb.setChecked(false);
                            PrefUtils.setScreenOrientation("horizontal");
                        }
                    }
                });
            }
        } else {
            cb.setVisibility(View.GONE);
        }


        SeekBar sizeChooser = (SeekBar) fragmentLayout.findViewById(R.id.sizeSeekBar);
        //Seekbar set maximum on 25. PRefUtils return DP size of scale, scale is from 10 to 35 => 35 - 10 = 25
        sizeChooser.setMax(25);
        //Just to set up Seekbar app needs to convert Scale to progress
        sizeChooser.setProgress(PrefUtils.getScale() - 10);
        // Seeds mSeekSize with the stored scale, so confirming without moving the bar keeps it
        // unchanged.
        mSeekSize = PrefUtils.getScale();

        sizeChooser.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // Turns progress back into a scale: progress 15 gives scale 25 dp. The Coordinator
                // is updated and the buttons redrawn on every change, so the preview follows the
                // bar live.
                mSeekSize = value + 10;
                Coordinator.setScaleFactorInDp(mSeekSize);
                Coordinator.reComputeScale();
                mHierarchyOfButtons.redraw();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ImageButton btnSetRaster = (ImageButton) fragmentLayout.findViewById(R.id.btnSetRaster);
        btnSetRaster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the controls for the progress text, so the user cannot change the scale
                // while the choice runs.
                progras.setVisibility(View.VISIBLE);
                content.setVisibility(View.GONE);
                if (mFromSettings) {
                    // Reset before showing the dialog so a stale true from an earlier dialog
                    // cannot keep the controls hidden after "back".
                    done = false;
                    MaterialDialog.Builder dialog = new MaterialDialog.Builder(RasterChooserActivity.context);
                    dialog.content(R.string.size_change_waring).title(R.string.preferences_icon_size).positiveText(R.string.ok).autoDismiss(false).canceledOnTouchOutside(false).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Positive: done stays true, so dismissing keeps the progress view
                            // while resetCords rebuilds coordinates off the UI thread and then
                            // opens InstallActivity.
                            done = true;
                            dialog.dismiss();
                            Thread thread = new resetCords();
                            thread.start();
                        }
                    }).negativeText(R.string.no).neutralText(R.string.back).onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Neutral ("back"): done is false, so the dismiss listener restores
                            // the controls.
                            done = false;
                            dialog.dismiss();
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Negative ("no"): goes to the main activity without saving the new
                            // scale.
                            BaseActivity.startPexesoActivity(getPexesoActivity());
                            done = true;
                            dialog.dismiss();
                        }
                    }).dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // Runs for every dismissal; only the back path leaves done false and
                            // brings the controls back.
                            if (!done) {
                                progras.setVisibility(View.GONE);
                                content.setVisibility(View.VISIBLE);
                            }
                        }
                    }).show();
                } else {
                    // Outside settings the scale is saved right away, with no coordinate reset.
                    PrefUtils.setScale(mSeekSize);
                    BaseActivity.startPexesoActivity(getPexesoActivity());
                }
            }
        });
        // Theme 0 and the shop default get white; themes 2 to 5 have their own colors; any other
        // value, including 1, falls to bg_install unless shop mode is on.
        switch (PrefUtils.getTheme()) {
            case 0:
                viewLayout.setBackgroundResource(R.color.global_white);
                break;
            case 2:
                viewLayout.setBackgroundResource(R.color.awis_background);
                break;
            case 3:
                viewLayout.setBackgroundResource(R.color.fresh_background);
                break;
            case 4:
                viewLayout.setBackgroundResource(R.color.coffe_background);
                break;
            case 5:
                viewLayout.setBackgroundResource(R.color.lady_background);
                break;
            default:
                viewLayout.setBackgroundResource(R.color.bg_install);
                if (PrefUtils.isShop())
                    viewLayout.setBackgroundResource(R.color.global_white);

        }
        return viewLayout;
    }

    /**
     * Shows an indeterminate progress dialog that the user cannot cancel. The builder runs on the
     * UI thread of the activity in RasterChooserActivity.context, so this can be called from a
     * background thread.
     */
    public static void makeProgress() {
        ((RasterChooserActivity) RasterChooserActivity.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mat = new MaterialDialog.Builder(RasterChooserActivity.context)
                        .progress(true, 0).canceledOnTouchOutside(false).cancelable(false).autoDismiss(false).show();
            }
        });
    }

    public static void dismistakeProgress() {
        // Setting the dialog cancelable first lets cancel() act after dismiss(). Any exception,
        // such as mat being null because makeProgress never ran, is caught and ignored.
        try {
            mat.setCancelable(true);
            mat.dismiss();
            mat.cancel();
        } catch (Exception e) {

        }
    }

    @Override
    protected int getScreenConfigId() {
        return -1;
    }

    /**
     * Resets coordinates for the new scale and starts InstallActivity.
     */
    class resetCords extends Thread {
        @Override
        public void run() {
            // The database coordinates must be reset before the cache reloads, or the cache would
            // pick up old coordinates. The scale is saved only after both steps, and the progress
            // is closed before InstallActivity starts.
            super.run();
            //set coordinates for new density and load system coordinates from cache to database
            AppStorage.ScreenConfigHandler.resetCoordsFromCache();
            MyCache.ScreenConfigHandler.reloadCache();

            PrefUtils.setScale(mSeekSize);
            RasterChooserFragment.dismistakeProgress();
            ((RasterChooserActivity) RasterChooserActivity.getContext()).startActivity(new Intent(RasterChooserActivity.getContext(), InstallActivity.class));

        }
    }
}
