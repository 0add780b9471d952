package com.fenvevo.merchant.reader.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Images of server-driven screens.
 */
public final class BitmapUtils {

    static final String DENSITY_PLACEHOLDER = "{density}";

    private BitmapUtils() {
    }

    /**
     * The URL to load a screen image from: the server's URL with "{density}" replaced by this
     * screen's density bucket (mdpi ... xxxhdpi). Null when there is no image or it is not a web
     * address.
     */
    public static String getImageUrlForScreenConfiguration(Context context, String image) {
        if (image == null || !(image.startsWith("https://") || image.startsWith("http://"))) {
            return null;
        }
        if (!image.contains(DENSITY_PLACEHOLDER)) {
            return image;
        }
        int dpi = context == null ? DisplayMetrics.DENSITY_DEFAULT : context.getResources().getDisplayMetrics().densityDpi;
        return image.replace(DENSITY_PLACEHOLDER, getDensityBucket(dpi));
    }

    static String getDensityBucket(int dpi) {
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }
}
