/*
 * Provides a toast-like notification view that inflates its own layout and fills it from XML
 * attributes or from setter calls. Construction inflates the layout, reads the styled attributes
 * once and passes them to setupViews. setupViews applies the style, text and dismiss icon through
 * the same public setters that callers can use later. The style sets a tinted border and a tinted
 * icon, and each text setter reveals its view only for non-null text. Tapping the dismiss icon
 * hides the whole view, after running a caller's listener if one is set.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.models.SumUpNotificationToastStyle
import com.fenvevo.designlib.circuitui.utils.ViewUtils

class SumUpNotificationToast @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attributes, defStyleAttr) {

    /**
     * These lazy lookups resolve on first access, which happens in setupViews after init has
     * inflated the layout.
     */
    private val titleView: TextView by lazy { findViewById(R.id.tv_notification_toast_title) }
    private val descriptionView: TextView by lazy { findViewById(R.id.tv_notification_toast_description) }
    private val actionView: TextView by lazy { findViewById(R.id.tv_notification_toast_action) }
    private val dismissView: AppCompatImageView by lazy { findViewById(R.id.iv_notification_toast_dismiss_icon) }
    private val iconView: AppCompatImageView by lazy { findViewById(R.id.iv_notification_toast_icon) }

    init {
        inflate(context, R.layout.sumup_notification_toast, this)

        // The TypedArray is recycled in finally, so it is released even if setup throws.
        val attrs =
            context.theme.obtainStyledAttributes(attributes, R.styleable.SumUpNotificationToast, defStyleAttr, 0)
        try {
            setupViews(attrs)
        } finally {
            attrs.recycle()
        }
    }

    private fun setupViews(attrs: TypedArray) {
        val defaultStyle = SumUpNotificationToastStyle.Neutral

        // Example: if the attribute is absent, or its value matches no style's attributeValue,
        // firstOrNull yields null and Neutral is used.
        val notificationToastStyle = attrs.getInt(
            R.styleable.SumUpNotificationToast_sumupNotificationToastStyle,
            defaultStyle.attributeValue
        )

        setToastStyle(
            SumUpNotificationToastStyle
                .values()
                .firstOrNull { notificationToastStyle == it.attributeValue }
                ?: defaultStyle
        )

        // This is the default dismiss behaviour; setOnDismissClickedListener replaces this
        // listener.
        dismissView.setOnClickListener {
            visibility = GONE
        }

        setTitle(attrs.getString(R.styleable.SumUpNotificationToast_sumupTitle))
        setDescription(attrs.getString(R.styleable.SumUpNotificationToast_sumupDescription))
        setActionText(attrs.getString(R.styleable.SumUpNotificationToast_sumupNotificationToastActionText))
        // The dismiss icon stays hidden unless the attribute is explicitly true.
        setDismissIconVisibility(
            attrs.getBoolean(
                R.styleable.SumUpNotificationToast_sumupNotificationToastIsDismissable,
                false
            )
        )
    }

    fun setToastStyle(style: SumUpNotificationToastStyle) {
        // mutate gives this view its own drawable state, so setting the stroke does not affect
        // other users of the same resource. The cast requires the resource to be a
        // GradientDrawable. The stroke dimension is truncated to whole pixels, so 1.5 becomes 1.
        background = (ContextCompat.getDrawable(context, R.drawable.sumup_notification_toast_background)?.mutate() as GradientDrawable).apply {
            val strokeSize = resources.getDimension(R.dimen.sumup_notification_toast_stroke_size).toInt()
            setStroke(strokeSize, ViewUtils.getColorFromAttr(context, style.highlightColorAttrRes))
        }

        iconView.apply {
            setImageResource(style.notificationIcon)
            setColorFilter(ViewUtils.getColorFromAttr(context, style.highlightColorAttrRes))
        }
    }

    /**
     * A null title leaves the view untouched, so passing null never hides a title that is already
     * shown.
     */
    fun setTitle(title: String?) = title?.let {
        titleView.run {
            visibility = View.VISIBLE
            text = it
        }
    }

    fun setDescription(description: String?) = description?.let {
        descriptionView.run {
            this.text = it
            visibility = View.VISIBLE
        }
    }

    /**
     * This overload is for styled text; the SpannableString is assigned directly, so its spans are
     * shown.
     */
    fun setDescription(description: SpannableString?) = description?.let {
        descriptionView.run {
            this.text = it
            visibility = View.VISIBLE
        }
    }

    fun setActionText(actionText: String?) = actionText?.let {
        actionView.run {
            visibility = View.VISIBLE
            text = it
            // OR-ing the underline flag keeps the existing paint flags and changes nothing on
            // repeat calls.
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
    }

    fun setDismissIconVisibility(isVisible: Boolean) {
        dismissView.visibility = if (isVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Replaces the default dismiss listener; the callback runs first, then the whole toast is
     * hidden.
     */
    fun setOnDismissClickedListener(listener: () -> Unit) {
        dismissView.setOnClickListener {
            listener()
            visibility = View.GONE
        }
    }

    /**
     * Only the callback runs here, and the toast stays visible.
     */
    fun setOnActionTextClickedListener(listener: () -> Unit) {
        actionView.setOnClickListener {
            listener()
        }
    }
}
