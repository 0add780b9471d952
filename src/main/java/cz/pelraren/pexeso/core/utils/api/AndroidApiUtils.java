package cz.pelraren.pexeso.core.utils.api;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Calls whose form depends on the Android version.
 */
public final class AndroidApiUtils {

    private AndroidApiUtils() {
    }

    /** Sets the drawable as the view's background. */
    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
