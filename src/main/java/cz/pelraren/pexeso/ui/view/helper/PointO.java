package cz.pelraren.pexeso.ui.view.helper;

import android.graphics.Point;

/**
 * Point arithmetic for grid coordinates.
 */
public class PointO {

    private PointO() {
    }

    /**
     * Sum of two points as a new Point; neither argument is changed.
     */
    public static Point add(Point a, Point b) {
        return new Point(a.x + b.x, a.y + b.y);
    }
}
