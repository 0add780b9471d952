package com.fenvevo.merchant.reader.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import com.fenvevo.base.common.util.ThemeUtils;

/**
 * Tinted drawables.
 */
public final class DrawableUtils {

    private DrawableUtils() {
    }

    /**
     * The (vector) drawable tinted with the theme colour of colorAttr; null without a context.
     */
    public static Drawable getColoredVectorDrawable(Context context, int drawableRes, int colorAttr) {
        if (context == null) {
            return null;
        }
        Drawable drawable = AppCompatResources.getDrawable(context, drawableRes);
        if (drawable == null) {
            return null;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, ThemeUtils.getColorFromThemeAttribute(colorAttr, context));
        return wrapped;
    }
}
