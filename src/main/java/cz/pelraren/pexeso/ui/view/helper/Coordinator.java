package cz.pelraren.pexeso.ui.view.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

/**
 * The button grid of the POS screens. One grid cell (the raster) is PrefUtils.getScale() dp
 * square; button coordinates and sizes are counted in cells. Coordinates are relative to the
 * centre cell of the screen, so a screen can place its keypad left (negative x) or right of the
 * centre.
 */
public class Coordinator {

    /**
     * Marker coordinates: the button has no fixed place and is put into the next free cell by
     * whoever lays the buttons out.
     */
    public static final Point AUTO_COORDS = new Point(Integer.MIN_VALUE / 2, Integer.MIN_VALUE / 2);

    private static Coordinator sInstance;
    /**
     * Size of one cell in dp; set from the preference and changed live by the raster chooser.
     */
    private static int sScaleFactorInDp = -1;

    private final Point mRaster = new Point();
    private final Point mCenter = new Point();
    private final Point mScreenSize = new Point();
    private float mDensity = 1f;

    private Coordinator() {
        compute(App.getContext(), null);
    }

    public static synchronized Coordinator i() {
        if (sInstance == null)
            sInstance = new Coordinator();
        return sInstance;
    }

    /**
     * Measures the screen again (for example after the activity changed orientation or the top
     * panel visibility) and recomputes raster and centre.
     */
    public static synchronized void reinit(Activity activity) {
        if (sInstance == null)
            sInstance = new Coordinator();
        sInstance.compute(activity != null ? activity : App.getContext(), activity);
    }

    /**
     * Recomputes the raster for the current scale factor, keeping the measured screen size.
     */
    public static synchronized void reComputeScale() {
        i().computeRaster();
    }

    /**
     * Sets the cell size used from now on (not stored; PrefUtils.setScale stores it).
     */
    public static void setScaleFactorInDp(int dp) {
        sScaleFactorInDp = dp;
    }

    private static int scaleInDp() {
        return sScaleFactorInDp > 0 ? sScaleFactorInDp : PrefUtils.getScale();
    }

    private void compute(Context context, Activity activity) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mDensity = metrics.density;
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        if (activity != null && activity.getWindow() != null) {
            View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (content != null && content.getWidth() > 0 && content.getHeight() > 0) {
                width = content.getWidth();
                height = content.getHeight();
            }
        }
        mScreenSize.set(width, height);
        computeRaster();
    }

    private void computeRaster() {
        int cell = Math.max(1, Math.round(scaleInDp() * mDensity));
        mRaster.set(cell, cell);
        mCenter.set(mScreenSize.x / cell / 2, mScreenSize.y / cell / 2);
    }

    /**
     * Pixel size of one grid cell.
     */
    public Point getRaster() {
        return mRaster;
    }

    /**
     * The centre cell of the screen, in grid cells.
     */
    public Point getCenter() {
        return mCenter;
    }

    public int convertDpToPixel2(int dp) {
        return Math.round(dp * mDensity);
    }

    public static int convertDpToPixel(int dp) {
        return i().convertDpToPixel2(dp);
    }

    /**
     * Grid cells to pixels.
     */
    public static Point convertCoordsToPx(Point coords) {
        Point raster = i().getRaster();
        return new Point(coords.x * raster.x, coords.y * raster.y);
    }

    /**
     * Screen size in pixels, as measured by the last init.
     */
    public static Point getSizeOfScreen2() {
        return new Point(i().mScreenSize);
    }

    /**
     * Text size of a text field scaled with the grid: half a cell, so text grows and shrinks
     * with the chosen raster.
     */
    public static void resizeToRasterSize(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, i().getRaster().y * 0.8f);
        }
    }
}
