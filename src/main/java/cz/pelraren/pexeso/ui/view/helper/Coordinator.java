package cz.pelraren.pexeso.ui.view.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

/**
 * The button grid of the POS screens. One grid cell (the raster) is PrefUtils.getScale() dp
 * square, or smaller where a screen's buttons would not fit (see fit); button coordinates and
 * sizes are counted in cells. Coordinates are relative to the centre cell of the screen, so a
 * screen can place its keypad left (negative x) or right of the centre.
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
    /** Pixel position of grid cell (0, 0) on the screen's canvas. */
    private final Point mOrigin = new Point();
    /** Size of the shown screen's canvas and the cells its fixed buttons take (see fit). */
    private final Point mCanvas = new Point();
    private Rect mBounds;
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
        Point size = mCanvas.x > 0 && mCanvas.y > 0 ? mCanvas : mScreenSize;
        mCenter.set(size.x / cell / 2, size.y / cell / 2);
        mOrigin.set(mCenter.x * cell, mCenter.y * cell);
        Rect b = mBounds;
        if (b != null && !b.isEmpty() && (mOrigin.x + b.left * cell < 0 || mOrigin.x + b.right * cell > size.x
                || mOrigin.y + b.top * cell < 0 || mOrigin.y + b.bottom * cell > size.y)) {
            // the buttons do not fit around the centre: smaller cells, the buttons centred
            cell = Math.max(1, Math.min(cell, Math.min(size.x / b.width(), size.y / b.height())));
            mCenter.set(size.x / cell / 2, size.y / cell / 2);
            mOrigin.set((size.x - b.width() * cell) / 2 - b.left * cell, (size.y - b.height() * cell) / 2 - b.top * cell);
        }
        mRaster.set(cell, cell);
    }

    /**
     * Lays the grid on the shown screen's canvas (width x height px), whose fixed buttons take
     * the cells in bounds (relative to the centre cell): its centre is the canvas's centre; where
     * the buttons would not fit, the cells shrink until they do and the buttons are centred.
     * True when raster or origin changed.
     */
    public static synchronized boolean fit(int width, int height, Rect bounds) {
        Coordinator c = i();
        int cell = c.mRaster.x, x = c.mOrigin.x, y = c.mOrigin.y;
        c.mCanvas.set(width, height);
        c.mBounds = bounds;
        c.computeRaster();
        return cell != c.mRaster.x || x != c.mOrigin.x || y != c.mOrigin.y;
    }

    /**
     * The canvas and cells the grid is laid for now, to lay it again later with setGrid.
     */
    public static synchronized Object[] getGrid() {
        Coordinator c = i();
        return new Object[] {new Point(c.mCanvas), c.mBounds == null ? null : new Rect(c.mBounds)};
    }

    public static synchronized void setGrid(Object[] grid) {
        Point canvas = (Point) grid[0];
        fit(canvas.x, canvas.y, (Rect) grid[1]);
    }

    /**
     * Pixel position of grid cell (0, 0) on the screen's canvas.
     */
    public Point getOrigin() {
        return mOrigin;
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
