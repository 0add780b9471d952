package com.fenvevo.designlib.circuitui.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue

import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

object ViewUtils {

    /**
     * The colour a theme attribute resolves to; an attribute that points to a colour resource is
     * followed.
     */
    @JvmStatic
    @ColorInt
    fun getColorFromAttr(context: Context, @AttrRes attr: Int): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(attr, value, true)
        return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
    }

    /**
     * A mutable copy of the drawable, so tinting or bounds do not change other users of it.
     *
     * @throws android.content.res.Resources.NotFoundException when the drawable does not exist
     */
    @JvmStatic
    fun getDrawable(context: Context, @DrawableRes drawableRes: Int): Drawable =
        ContextCompat.getDrawable(context, drawableRes)?.mutate()
            ?: throw android.content.res.Resources.NotFoundException("Drawable $drawableRes")
}
