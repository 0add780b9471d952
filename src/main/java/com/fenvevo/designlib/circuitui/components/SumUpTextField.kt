/*
 * A vertical form field that inflates a layout holding a label, an EditText inside a container,
 * prefix and suffix texts and a description, configured from XML attributes at construction and
 * later through setters. The constructor applies label, description, hint, state, input type, IME
 * action and max length, installs a focus listener and this view as touch listener, and can turn
 * the field into a clearable or a percentage field. Assigning a currency formatter switches to
 * amount mode: the symbol is placed, a scale factor is derived and a watcher parses typed digits
 * into a BigDecimal amount held in shared state. Leading and trailing drawables are hit-tested in
 * onTouch against the EditText's edges to dispatch icon clicks.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.widget.doAfterTextChanged

import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.extensions.compareToBigDecimal
import com.fenvevo.designlib.circuitui.extensions.divideBigDecimal
import com.fenvevo.designlib.circuitui.extensions.getBigDecimal
import com.fenvevo.designlib.circuitui.extensions.getDimensionAsInt
import com.fenvevo.designlib.circuitui.extensions.gone
import com.fenvevo.designlib.circuitui.extensions.isEquals
import com.fenvevo.designlib.circuitui.extensions.visible
import com.fenvevo.designlib.circuitui.models.SumUpTextFieldAction
import com.fenvevo.designlib.circuitui.models.SumUpTextFieldInputType
import com.fenvevo.designlib.circuitui.models.SumUpTextFieldState
import com.fenvevo.designlib.circuitui.models.getSumUpTextFieldActionFromIndex
import com.fenvevo.designlib.circuitui.models.getSumUpTextFieldInputTypeFromIndex
import com.fenvevo.designlib.circuitui.models.getSumUpTextFieldStateFromIndex
import com.fenvevo.designlib.circuitui.utils.ViewUtils

import java.math.BigDecimal
import java.text.DecimalFormatSymbols
import kotlin.math.pow

/**
 * The Textfield components.
 *
 */

public class SumUpTextField @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attributes, defStyleAttr), View.OnTouchListener {

    /**
     * Children are resolved lazily from the inflated layout with an unsynchronized lazy, so they
     * are meant to be read on the UI thread and only after the inflate call in init has added
     * them.
     */
    private val label: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.label) }
    /**
     * Public so callers can reach the EditText directly, for example to request focus or read its
     * selection.
     */
    val inputField: EditText by lazy(LazyThreadSafetyMode.NONE) { findViewById<EditText>(R.id.inputField) }
    private val description: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.description) }
    private val prefixTv: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.prefix) }
    private val suffixTv: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.suffix) }
    private val container: LinearLayoutCompat by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<LinearLayoutCompat>(R.id.container)
    }

    /**
     * Action used in amount mode only: AmountTextWatcher.afterTextChanged invokes it, while
     * without a formatter doAfterTextChanged attaches the action straight to the EditText.
     * Defaults to a no-op.
     */
    private var doAfterTextChanged: (Editable?) -> Unit = {}

    /**
     * Value parsed or set in amount mode; null means the field is empty or holds zero.
     */
    private var amount: BigDecimal? = null
    /**
     * Ten raised to the formatter's decimal places, e.g. 2 places give 100, so typed digits 1234
     * mean 12.34. It stays 0 until a formatter is assigned, and the amount watcher is only
     * installed after it is computed.
     */
    private var factor: Int = 0
    /**
     * Holds only the watcher most recently passed to addTextWatcher.
     */
    private var inputTextWatcher: TextWatcher? = null
    private var amountTextWatcher: TextWatcher? = null
    /**
     * Becomes true on the first maxAmount assignment and changes overflow handling in
     * AmountTextWatcher from dropping the last digit to clamping at maxAmount.
     */
    private var isMaxAmountSet: Boolean = false

    private var leadingIconClickedListener: IconClickedListener? = null
    /**
     * The focus listener calls these with the EditText, while the drawable setters call them with
     * this view; the clearable condition ignores its argument.
     */
    private var leadingIconVisibilityCondition: ((View) -> Boolean)? = null
    private var trailingIconClickedListener: IconClickedListener? = null
    private var trailingIconVisibilityCondition: ((View) -> Boolean)? = null

    private var onFocusChanged: View.OnFocusChangeListener? = null
    /**
     * Captured in init so DEFAULT and FOCUSED states can restore the description color after ERROR
     * or CONFIRM tinted it.
     */
    private var defaultDescriptionTextColor: Int = 0

    /**
     * Both setters reapply the two compound drawables together so changing one icon keeps the
     * other; setCompoundDrawables uses each drawable's existing bounds, which the drawable setters
     * assign.
     */
    private var trailingIcon: Drawable? = null
        set(value) {
            field = value
            inputField.setCompoundDrawables(leadingIcon, null, field, null)
        }

    private var leadingIcon: Drawable? = null
        set(value) {
            field = value
            inputField.setCompoundDrawables(field, null, trailingIcon, null)
        }

    /**
     * Default limit applied before any explicit assignment; it only matters in amount mode.
     */
    var maxAmount: BigDecimal = BigDecimal("999999.99")
        set(value) {
            field = value
            isMaxAmountSet = true
            // Example: amount 500.00 and maxAmount set to 100 makes setAmount write 500.00 again;
            // the amount watcher parses it, finds it above the limit with isMaxAmountSet true and
            // stores 100.
            if (value < (amount ?: BigDecimal.ZERO)) {
                setAmount(amount)
            }
        }

    /**
     * Every assignment, null included, reconfigures the field; setupAmountTextField removes the
     * previous amount watcher first, so repeated assignments do not stack watchers.
     */
    var currencyFormatter: CurrencyFormatter? = null
        set(value) {
            field = value
            setupAmountTextField()
        }

    /**
     * The setter only updates the prefix view; a later formatter assignment overwrites or hides
     * that view without changing this property.
     */
    var prefix: String? = null
        set(value) {
            field = value
            setPrefixText(value)
        }

    var suffix: String? = null
        set(value) {
            field = value
            setSuffixText(value)
        }

    init {
        // Must run first: every lazy view lookup depends on the children this inflate adds.
        inflate(context, R.layout.sumup_text_field, this)
        orientation = LinearLayout.VERTICAL
        // These params apply until a parent that adds this view assigns its own.
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val margin = context.getDimensionAsInt(R.dimen.sumup_text_field_margin)
        setPadding(margin, 0, margin, 0)

        // The typed array is recycled in the finally block even when applying an attribute throws.
        val array = context.theme.obtainStyledAttributes(
            attributes,
            R.styleable.SumUpTextField,
            defStyleAttr,
            0
        )
        try {
            setLabel(array.getString(R.styleable.SumUpTextField_sumupTextFieldLabel))
            setDescription(array.getString(R.styleable.SumUpTextField_sumupTextFieldDescription))
            setHint(array.getString(R.styleable.SumUpTextField_sumupTextFieldHint))
            // Read after the description text is set but before the state is applied, because
            // ERROR and CONFIRM overwrite the description color.
            defaultDescriptionTextColor = description.currentTextColor
            obtainTextFieldState(array.getInt(R.styleable.SumUpTextField_sumupTextFieldState, 0))
            obtainInputType(array.getInt(R.styleable.SumUpTextField_sumupTextFieldInputType, 0))
            obtainTextFieldAction(array.getInt(R.styleable.SumUpTextField_sumupTextFieldAction, 0))
            // Read as a string, so obtainTextFieldMaxLength parses it; a value that is not an
            // integer throws NumberFormatException here.
            obtainTextFieldMaxLength(array.getString(R.styleable.SumUpTextField_sumupTextFieldMaxLength))

            // Icons are only shown while the field has focus and their condition holds
            onFocusChanged = View.OnFocusChangeListener { _, hasFocus ->
                trailingIconVisibilityCondition?.let { condition ->
                    trailingIcon?.setVisible(condition(inputField) && hasFocus, true)
                }
                // A condition is evaluated only when one was given; without it the icon keeps its
                // current visible flag.
                leadingIconVisibilityCondition?.let { condition ->
                    leadingIcon?.setVisible(condition(inputField) && hasFocus, true)
                }
                // Icons whose condition failed, or all icons once focus is lost, are detached from
                // the EditText rather than merely flagged.
                inputField.setCompoundDrawables(
                    leadingIcon?.takeIf { it.isVisible }, null, trailingIcon?.takeIf { it.isVisible }, null
                )
                // The container's pressed state follows the EditText's focus.
                container.isPressed = hasFocus
            }
            // doAfterFocusChanged replaces this listener, after which icon visibility and the
            // container's pressed state stop following focus.
            inputField.onFocusChangeListener = onFocusChanged
            // Touches go to onTouch for icon hits; setupAmountTextField later installs its own
            // listener that still delegates to onTouch.
            inputField.setOnTouchListener(this)
            inputField.setCompoundDrawables(leadingIcon, null, trailingIcon, null)

            // Both options install a trailing icon; if both attributes are true the percentage
            // icon and its no-op click replace the clear icon because it is set second.
            if (array.getBoolean(R.styleable.SumUpTextField_sumupTextFieldIsClearable, false)) {
                setUpClearableTextField()
            }
            if (array.getBoolean(R.styleable.SumUpTextField_sumupTextFieldIsPercentage, false)) {
                setUpPercentageTextField()
            }
        } finally {
            array.recycle()
        }
    }

    /**
     * Replaces the whole filters array with a single LengthFilter; a blank value or a count of
     * zero or less leaves the current filters unchanged.
     */
    private fun obtainTextFieldMaxLength(maxLength: String?) {
        if (!maxLength.isNullOrBlank() && maxLength.toInt() > 0) {
            inputField.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength.toInt()))
        }
    }

    private fun obtainTextFieldAction(index: Int) {
        setTextFieldAction(getSumUpTextFieldActionFromIndex(index))
    }

    /**
     * Values without a branch leave imeOptions unchanged.
     */
    fun setTextFieldAction(textFieldAction: SumUpTextFieldAction) {
        when (textFieldAction) {
            SumUpTextFieldAction.NEXT -> inputField.imeOptions = EditorInfo.IME_ACTION_NEXT
            SumUpTextFieldAction.DONE -> inputField.imeOptions = EditorInfo.IME_ACTION_DONE
            SumUpTextFieldAction.SEND -> inputField.imeOptions = EditorInfo.IME_ACTION_SEND
            else -> {}
        }
    }

    private fun obtainInputType(index: Int) {
        setInputType(getSumUpTextFieldInputTypeFromIndex(index))
    }

    /**
     * The close icon clears the text when tapped and is shown only while text exists, checked once
     * at setup and again on every text change.
     */
    private fun setUpClearableTextField() {
        setTrailingDrawable(R.drawable.sumup_ic_close_24, object : IconClickedListener {
            override fun onIconClicked(view: View) {
                setText("")
            }
        }) { getText().isNotEmpty() }
        // Registered through addTextWatcher, so this watcher occupies the inputTextWatcher slot.
        addTextWatcher(object : TextWatcher {
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                text?.let { setTrailingDrawableVisibility(it.isNotEmpty()) }
            }

            override fun afterTextChanged(editable: Editable?) {}

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
        })
    }

    /**
     * Percentage mode shows a trailing icon that is always visible and does nothing when tapped,
     * accepts only digits and either separator, and rewrites the text while it is typed. Each
     * setText here re-enters this watcher with the new text.
     */
    private fun setUpPercentageTextField() {
        setTrailingDrawable(R.drawable.sumup_ic_percentage, object : IconClickedListener {
            override fun onIconClicked(view: View) {}
        }) { true }
        inputField.apply {
            keyListener = DigitsKeyListener.getInstance("0123456789.,")
            addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(input: CharSequence?, start: Int, before: Int, count: Int) {
                    if (input.isNullOrEmpty()) {
                        return
                    }
                    // Example: typing a separator first turns ".5" into "0.5".
                    if (input.first().isDecimalPoint()) {
                        inputField.setText("0$input")
                        inputField.setSelection(getInputFieldLength())
                        return
                    }
                    // Example: "5.25" has a separator second and gets a limit of 5 characters,
                    // "12.50" gets 6.
                    input.setInputMaxLength()
                    var decimals = 0
                    // Example: in "1.2.3" the second separator at index 3 is removed, giving
                    // "1.23".
                    input.forEachIndexed { index, character ->
                        // Only one separator is allowed, and at most two digits before it
                        if (character.isDecimalPoint() && (++decimals > 1 || index > 2)) {
                            inputField.setText(input.toString().removeRange(index, index + 1))
                            inputField.setSelection(getInputFieldLength())
                        }
                    }
                    // A third digit typed without a separator gets one inserted before it, e.g.
                    // "123" becomes "12.3", using the default locale's separator.
                    input.addDecimalPointWhenNotInserted(decimals)
                    // Removes a trailing separator left by deleting after it, e.g. backspace on
                    // "12.3" leaves "12." at start 3, which becomes "12"; "1.5" likewise becomes
                    // "1".
                    input.dropUnusedDecimalPoint(start)
                }

                private fun CharSequence.setInputMaxLength() {
                    if (length > 1 && this[1].isDecimalPoint()) {
                        obtainTextFieldMaxLength("5")
                    } else {
                        obtainTextFieldMaxLength("6")
                    }
                }

                private fun CharSequence.addDecimalPointWhenNotInserted(decimals: Int) {
                    // The insertion reads the current EditText text, not the receiver, and places
                    // the separator before its last character.
                    if (length == 3 && decimals == 0 && !isLastCharDecimal()) {
                        val text = StringBuffer(inputField.text).insert(
                            inputField.length() - 1,
                            separatorChar()
                        ).toString()
                        inputField.setText(text)
                        inputField.setSelection(getInputFieldLength())
                    }
                }

                private fun CharSequence.dropUnusedDecimalPoint(start: Int) {
                    if (!isLastCharDecimal()) {
                        return
                    }
                    if (length == 3 && start == 3 || length == 2 && start == 2) {
                        inputField.setText(dropLast(1))
                        inputField.setSelection(getInputFieldLength())
                    }
                }

                private fun getInputFieldLength(): Int = inputField.text.toString().length

                private fun CharSequence.isLastCharDecimal(): Boolean = last().isDecimalPoint()

                // Comes from the default locale, so it may be a dot or a comma; isDecimalPoint
                // accepts both when parsing.
                private fun separatorChar(): Char = DecimalFormatSymbols.getInstance().decimalSeparator

                private fun Char.isDecimalPoint(): Boolean = this == '.' || this == ','

                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            })
        }
    }

    /**
     * Runs whenever the formatter is assigned; factor is computed before the amount watcher is
     * installed because that watcher divides by it.
     */
    private fun setupAmountTextField() {
        setupCurrencySymbol()
        // Example: 2 decimal places give 100; a null formatter gives 10^0 = 1.
        factor = 10.0.pow(currencyFormatter?.decimalPlaces ?: 0).toInt()
        inputField.apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            // The raw input type changes only the keyboard shown and keeps the digit key listener
            // set just above.
            setRawInputType(InputType.TYPE_CLASS_PHONE)
            // The hint shows the formatted current amount, or zero, and is empty without a
            // formatter.
            hint = currencyFormatter?.formatAmountDecimal(amount ?: BigDecimal.ZERO) ?: ""
            amountTextWatcher?.let { removeTextChangedListener(it) }
            // Without a formatter no amount watcher is created or added.
            amountTextWatcher = currencyFormatter?.let { AmountTextWatcher() }?.also { addTextChangedListener(it) }
            // Long clicks are consumed so the default text selection does not start on them.
            setOnLongClickListener { true }
            // Keep the cursor at the end of the amount
            setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    // Posted so the selection is applied after the EditText has handled the up
                    // event and placed its own cursor.
                    post { setSelection(length()) }
                }
                // Icon hits are still reported through onTouch.
                this@SumUpTextField.onTouch(this, event)
            }
        }
    }

    private fun setupCurrencySymbol() {
        val symbol = currencyFormatter?.currencySymbol ?: ""
        // Without a formatter the symbol is empty and the prefix view is hidden.
        when (currencyFormatter?.isCurrencyPlacedAtEnd ?: false) {
            true -> setSuffixText(symbol)
            false -> setPrefixText(symbol)
        }
    }

    private fun setPrefixText(prefixText: CharSequence?) {
        if (prefixText.isNullOrEmpty()) {
            prefixTv.gone()
        } else {
            prefixTv.visible()
            prefixTv.text = prefixText
        }
    }

    private fun setSuffixText(suffixText: CharSequence?) {
        if (suffixText.isNullOrEmpty()) {
            suffixTv.gone()
        } else {
            suffixTv.visible()
            suffixTv.text = suffixText
        }
    }

    /**
     * Throws when no formatter is set. The amount is stored before setText, and the amount watcher
     * then re-parses the written text and may change the stored value, e.g. clamp it to maxAmount.
     */
    fun setAmount(amount: BigDecimal?) {
        inputField.apply {
            if (currencyFormatter == null) {
                throw RuntimeException("Currency Formatter not set")
            }
            amount?.let {
                this@SumUpTextField.amount = it
                setText(currencyFormatter!!.formatAmountDecimal(it))
            } ?: run {
                this@SumUpTextField.amount = null
                setText(null)
            }
        }
    }

    fun getAmount(): BigDecimal? = amount

    /**
     * Types without a branch leave the EditText's input type unchanged.
     */
    fun setInputType(inputType: SumUpTextFieldInputType) {
        when (inputType) {
            SumUpTextFieldInputType.TEXT -> inputField.inputType = InputType.TYPE_CLASS_TEXT
            SumUpTextFieldInputType.PASSWORD -> {
                // The typeface is saved and restored because switching to a password input type
                // makes the EditText use a monospace typeface.
                val typeface = inputField.typeface
                inputField.inputType = InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_VARIATION_PASSWORD or
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                inputField.typeface = typeface
            }
            SumUpTextFieldInputType.EMAIL -> inputField.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            SumUpTextFieldInputType.PHONE -> inputField.inputType = InputType.TYPE_CLASS_PHONE
            SumUpTextFieldInputType.NUMBER -> inputField.inputType = InputType.TYPE_CLASS_NUMBER
            SumUpTextFieldInputType.NUMBER_DECIMAL -> inputField.inputType =
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            else -> {}
        }
    }

    /**
     * The icon gets a square size from its intrinsic height. Its initial visibility is computed by
     * calling the condition with this view; with no condition the icon is attached as shown.
     */
    fun setTrailingDrawable(
        drawableRes: Int,
        iconClickedListener: IconClickedListener,
        iconVisibilityCondition: ((View) -> Boolean)?
    ) {
        trailingIcon = ViewUtils.getDrawable(context, drawableRes).apply {
            setBounds(0, 0, intrinsicHeight, intrinsicHeight)
        }
        trailingIconClickedListener = iconClickedListener
        trailingIconVisibilityCondition = iconVisibilityCondition
        iconVisibilityCondition?.let { setTrailingDrawableVisibility(it(this)) }
    }

    /**
     * Mirrors setTrailingDrawable for the start side, with the same square bounds and initial
     * visibility rule.
     */
    fun setLeadingDrawable(
        drawableRes: Int,
        iconClickedListener: IconClickedListener,
        iconVisibilityCondition: ((View) -> Boolean)?
    ) {
        leadingIcon = ViewUtils.getDrawable(context, drawableRes).apply {
            setBounds(0, 0, intrinsicHeight, intrinsicHeight)
        }
        leadingIconClickedListener = iconClickedListener
        leadingIconVisibilityCondition = iconVisibilityCondition
        iconVisibilityCondition?.let { setLeadingDrawableVisibility(it(this)) }
    }

    fun setLabel(labelText: CharSequence?) {
        if (labelText.isNullOrEmpty()) {
            label.visibility = View.GONE
        } else {
            label.visibility = View.VISIBLE
            label.text = labelText
        }
    }

    fun setDescription(descriptionText: CharSequence?) {
        if (descriptionText.isNullOrEmpty()) {
            description.visibility = View.GONE
        } else {
            description.visibility = View.VISIBLE
            description.text = descriptionText
        }
    }

    fun setHint(hintText: CharSequence?) {
        inputField.hint = hintText
    }

    /**
     * Returns the raw EditText text, which in amount mode includes the formatting.
     */
    fun getText(): String = inputField.text.toString()

    private fun obtainTextFieldState(index: Int) {
        setTextFieldState(getSumUpTextFieldStateFromIndex(index))
    }

    /**
     * Description icons are cleared first so an earlier ERROR or CONFIRM icon does not remain.
     * Only DEFAULT restores the enabled and focusable flags, so leaving READ_ONLY or DISABLED
     * needs a DEFAULT call.
     */
    fun setTextFieldState(state: SumUpTextFieldState) {
        clearDescriptionCompoundDrawables()
        when (state) {
            SumUpTextFieldState.DEFAULT -> container.apply {
                background = ViewUtils.getDrawable(context, R.drawable.sumup_text_field_background)
                isEnabled = true
                isFocusable = true
                isFocusableInTouchMode = true
                inputField.isEnabled = true
                inputField.isFocusable = true
                inputField.isFocusableInTouchMode = true
                description.setTextColor(defaultDescriptionTextColor)
            }
            SumUpTextFieldState.FOCUSED -> {
                container.background = ViewUtils.getDrawable(context, R.drawable.sumup_text_field_background)
                description.setTextColor(defaultDescriptionTextColor)
                inputField.requestFocus()
            }
            SumUpTextFieldState.READ_ONLY -> {
                container.background =
                    ViewUtils.getDrawable(context, R.drawable.sumup_read_only_text_field_background)
                inputField.isFocusable = false
            }
            SumUpTextFieldState.DISABLED -> {
                container.background =
                    ViewUtils.getDrawable(context, R.drawable.sumup_disabled_text_field_background)
                inputField.isFocusable = false
                inputField.isEnabled = false
            }
            SumUpTextFieldState.ERROR -> {
                container.background =
                    ViewUtils.getDrawable(context, R.drawable.sumup_error_text_field_background)
                val value = TypedValue()
                // The resolved color is applied to both the description text and the alert icon's
                // tint.
                context.theme.resolveAttribute(R.attr.circuitUi_tokens_foreground_Danger, value, true)
                description.setTextColor(value.data)
                description.compoundDrawablePadding = context.resources
                    .getDimension(R.dimen.sumup_text_field_description_compound_drawable_padding).toInt()
                val drawable = ViewUtils.getDrawable(context, R.drawable.sumup_ic_alert_16)
                drawable.setTint(value.data)
                description.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
            }
            SumUpTextFieldState.CONFIRM -> {
                container.background = ViewUtils.getDrawable(context, R.drawable.sumup_text_field_background)
                val value = TypedValue()
                // Same pattern as ERROR, with the success color and the confirm icon.
                context.theme.resolveAttribute(R.attr.circuitUi_tokens_foreground_Success, value, true)
                description.setTextColor(value.data)
                description.compoundDrawablePadding = context.resources
                    .getDimension(R.dimen.sumup_text_field_description_compound_drawable_padding).toInt()
                val drawable = ViewUtils.getDrawable(context, R.drawable.sumup_ic_confirm_16)
                drawable.setTint(value.data)
                description.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
            }
            else -> {}
        }
    }

    private fun clearDescriptionCompoundDrawables() {
        description.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
    }

    /**
     * Consumes only an up event inside an icon area whose listener is set, checking the trailing
     * icon before the leading one; every other event returns false so the EditText handles it
     * normally.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        if (event == null) {
            return false
        }
        if (view == null) {
            return false
        }
        if (event.action == MotionEvent.ACTION_UP &&
            isTrailingIconTouched(view, event.x.toInt(), event.y.toInt())
        ) {
            trailingIconClickedListener?.onIconClicked(view)
        } else if (event.action == MotionEvent.ACTION_UP &&
            isLeadingIconTouched(view, event.x.toInt(), event.y.toInt())
        ) {
            leadingIconClickedListener?.onIconClicked(view)
        } else {
            return false
        }
        return true
    }

    /**
     * The hit area is a band as wide as the icon ending at the right padding, over the full
     * height. Example: width 400, right padding 16 and icon width 24 give x from 360 to 384.
     */
    private fun isTrailingIconTouched(view: View, xTouch: Int, yTouch: Int): Boolean {
        val safeTrailingIcon = trailingIcon ?: return false
        if (trailingIconClickedListener == null) {
            return false
        }
        val bounds = safeTrailingIcon.bounds
        return xTouch >= view.width - bounds.width() - view.paddingRight &&
            xTouch <= view.width - view.paddingRight &&
            yTouch >= 0 &&
            yTouch <= view.height
    }

    /**
     * Counts from the start padding. Example: bounds starting at 0 with width 24 and start padding
     * 16 give x from 16 to 40.
     */
    private fun isLeadingIconTouched(view: View, xTouch: Int, yTouch: Int): Boolean {
        val safeLeadingIcon = leadingIcon ?: return false
        if (leadingIconClickedListener == null) {
            return false
        }
        val bounds = safeLeadingIcon.bounds
        return xTouch >= bounds.left + view.paddingStart &&
            xTouch <= bounds.width() + view.paddingStart &&
            yTouch >= 0 &&
            yTouch <= view.height
    }

    fun setActionListener(onEditorActionListener: TextView.OnEditorActionListener) {
        inputField.setOnEditorActionListener(onEditorActionListener)
    }

    /**
     * The slot keeps only the latest watcher, while every added watcher stays attached to the
     * EditText.
     */
    fun addTextWatcher(textWatcher: TextWatcher) {
        inputTextWatcher = textWatcher
        inputField.addTextChangedListener(textWatcher)
    }

    /**
     * The slot is cleared whichever watcher is passed.
     */
    fun removeTextWatcher(textWatcher: TextWatcher) {
        inputTextWatcher = null
        inputField.removeTextChangedListener(textWatcher)
    }

    /**
     * Without a formatter the action is attached directly and the returned watcher can be removed
     * later; in amount mode it replaces the stored action and null is returned.
     */
    fun doAfterTextChanged(action: (Editable?) -> Unit): TextWatcher? {
        if (currencyFormatter == null) {
            return inputField.doAfterTextChanged(action)
        }
        // Amount fields report changes through their own watcher
        doAfterTextChanged = action
        return null
    }

    /**
     * Replaces the listener installed in init.
     */
    fun doAfterFocusChanged(action: (Boolean) -> Unit) {
        inputField.setOnFocusChangeListener { _, hasFocus -> action(hasFocus) }
    }

    fun setText(text: String) {
        inputField.setText(text)
    }

    /**
     * The leading icon is passed as is, whatever its own visible flag.
     */
    fun setTrailingDrawableVisibility(visible: Boolean) {
        trailingIcon?.setVisible(visible, true)
        inputField.setCompoundDrawables(leadingIcon, null, if (visible) trailingIcon else null, null)
    }

    fun setLeadingDrawableVisibility(visible: Boolean) {
        leadingIcon?.setVisible(visible, true)
        inputField.setCompoundDrawables(if (visible) leadingIcon else null, null, trailingIcon, null)
    }

    /**
     * Treats the text as a digit string scaled by factor: formatting characters are stripped,
     * digits are divided into an amount, and the field is rewritten with the formatted amount.
     */
    private inner class AmountTextWatcher : TextWatcher {
        private var formatted: String = ""

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s.isNullOrBlank()) {
                amount = null
                return
            }
            // Example: with factor 100, text holding digits 12345 gives 123.45, divided with scale
            // argument 2.
            val digitsOnly = s.toString().replace(Regex("[^0-9]"), "")
            var parsed = digitsOnly.getBigDecimal().divideBigDecimal(BigDecimal(factor), 2)
            // Zero clears both the text and the amount, so the hint shows again.
            if (parsed.stripTrailingZeros() == BigDecimal.ZERO) {
                inputField.text.clear()
                amount = null
                return
            }
            // Handles a deletion that removed only a formatting character: the digits stay the
            // same, so the last digit is dropped instead. Example: if the formatted text ended in
            // a symbol and backspace removed it, 12.34 becomes 1.23.
            if (parsed.isEquals(amount ?: BigDecimal.ZERO) && wasCharacterDeleted(before, count, digitsOnly) &&
                s.toString() != currencyFormatter?.formatAmountDecimal(parsed)
            ) {
                parsed = dropLastDigit(digitsOnly)
            }
            // Example with the default limit 999999.99: digits 999999991 parse above it, and
            // without an explicit limit dropping the last digit gives 999999.99.
            amount = if (parsed.compareToBigDecimal(maxAmount) > 0) {
                if (isMaxAmountSet) maxAmount else dropLastDigit(digitsOnly)
            } else {
                parsed
            }
            formatted = currencyFormatter?.formatAmountDecimal(amount ?: BigDecimal.ZERO) ?: ""
            inputField.apply {
                // Detaching first keeps the watcher from handling its own setText; the cursor is
                // then moved to the end.
                removeTextChangedListener(this@AmountTextWatcher)
                setText(formatted)
                setSelection(length())
                addTextChangedListener(this@AmountTextWatcher)
            }
        }

        /**
         * Forwards to the action stored by doAfterTextChanged, a no-op by default.
         */
        override fun afterTextChanged(s: Editable?) {
            this@SumUpTextField.doAfterTextChanged.invoke(s)
        }

        /**
         * digitsOnly is not empty here, since blank and zero input returned earlier. Example:
         * 12345 becomes 1234, i.e. 12.34 with factor 100.
         */
        private fun dropLastDigit(digitsOnly: String): BigDecimal {
            return digitsOnly.substring(0, digitsOnly.length - 1).getBigDecimal()
                .divideBigDecimal(BigDecimal(factor), 2)
        }

        /**
         * An edit counts as a deletion when it removed more characters than it inserted and digits
         * remain.
         */
        private fun wasCharacterDeleted(before: Int, count: Int, digitsOnly: String): Boolean {
            return !TextUtils.isEmpty(digitsOnly) && before > count
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }
}
