package com.fenvevo.base.common.util;

import android.content.Context;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * Resolves theme attributes.
 */
public class ThemeUtils {

	private ThemeUtils() {
	}

	/**
	 * The colour a theme attribute points to (a colour resource or a literal colour); 0 when the
	 * theme does not define it.
	 */
	public static int getColorFromThemeAttribute(int attr, Context context) {
		TypedValue value = new TypedValue();
		if (!context.getTheme().resolveAttribute(attr, value, true)) {
			return 0;
		}
		if (value.resourceId != 0) {
			return ContextCompat.getColor(context, value.resourceId);
		}
		return value.data;
	}
}
