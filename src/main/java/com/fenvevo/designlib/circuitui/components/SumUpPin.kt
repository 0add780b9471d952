/*
 * Shows a PIN entry row. An invisible EditText holds the real characters and the keyboard focus,
 * while a container of PinItem switchers mirrors each position as an unfilled icon, a filled icon
 * or the typed character. Typing goes through the text watcher set in setupEditText, which decides
 * for each change whether to fill, clear or revert a slot, and reports to pinAction. setPin,
 * clearPin and setHiddenState drive the same slot helpers from code. When isPinAnimated is set,
 * one shared ObjectAnimator blinks the slot awaiting input, and most calls end it before starting
 * another.
 */
package com.fenvevo.designlib.circuitui.components

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.core.content.ContextCompat

import com.fenvevo.android.logging.Log
import com.fenvevo.designlib.circuitui.R

import kotlin.math.abs

/**
 * Pin input view that shows each entered character either as a filled icon or as text.
 */
class SumUpPin @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) :
    LinearLayout(context, attrs, defStyleAttr) {

    /**
     * DEFAULT_PIN_TYPE is an ordinal because the styled attribute stores an integer, which
     * getPinTypeFromIndex maps back to a PinType. The alpha values and duration make a 500 ms fade
     * from 0 to 1.
     */
    companion object {
        private const val DEFAULT_PIN_LENGTH = 4
        private val DEFAULT_PIN_TYPE: Int = PinType.ONLY_DIGITS.ordinal
        private const val ALPHA_START_VALUE: Float = 0F
        private const val ALPHA_END_VALUE: Float = 1F
        private const val ALPHA_PROPERTY_NAME: String = "alpha"
        private const val ANIMATION_DURATION = 500L
    }

    /**
     * addPins and setupEditText run only from init, so later changes to pinLength, pinType or the
     * icons do not rebuild slots, filters or key listeners. setHiddenState is the way to change
     * isPinHidden and redraw the entered slots.
     */
    var pinLength: Int = DEFAULT_PIN_LENGTH
    var pinType: PinType = PinType.ONLY_DIGITS
    var pinTextColor = Color.BLACK
    var unfilledPinIcon: Int = R.drawable.sumup_pin_empty
    var filledPinIcon: Int = R.drawable.sumup_pin_filled
    var isPinHidden: Boolean = true
    var isPinAnimated: Boolean = false
    var pinAction: PinAction? = null
    /**
     * Holds the single blink animation; animatePin replaces it and endPinAnimation stops it.
     */
    private var animator: ObjectAnimator? = null
    /**
     * Obtained while properties initialize and recycled at the end of getAttributes, so it can be
     * read only once.
     */
    private val attributesArray =
        context.obtainStyledAttributes(attrs, R.styleable.SumUpPin, defStyleAttr, 0)
    // invisible edit text -> managing UI interaction and the actual "content" of the pin
    private val pinInvisibleEditText: EditText by lazy {
        // Lazy because findViewById finds nothing until init has inflated the layout into this
        // view.
        findViewById(R.id.pin_invisible_edit_text) as EditText
    }
    // pin container -> responsible for showing the pin state(filled/unfilled/digit state)
    private val pinContainer: LinearLayout by lazy { findViewById(R.id.pin_container) as LinearLayout }

    /**
     * Each slot inflates its own layout into itself. The inner switcher flips between the image
     * side (icon) and the text side (character); showNextPin and showPreviousPin toggle between
     * the two.
     */
    private inner class PinItem(context: Context) : ViewSwitcher(context) {
        private val pinTextView: TextView by lazy { findViewById(R.id.pin_text_view) as TextView }
        private val pinImageView: ImageView by lazy { findViewById(R.id.pin_image_view) as ImageView }
        private val pinItemSwitcher: ViewSwitcher by lazy { findViewById(R.id.pin_item_switcher) as ViewSwitcher }

        init {
            inflate(context, R.layout.sumup_pin_item, this)
        }

        /**
         * isShown also needs every ancestor to be visible, so it tells which side the switcher
         * currently displays.
         */
        fun isPinTextViewShown(): Boolean = pinTextView.isShown

        fun setPinValue(char: CharSequence, textColor: Int) {
            pinTextView.run {
                text = char
                setTextColor(textColor)
            }
        }

        fun showNextPin() {
            pinItemSwitcher.showNext()
        }

        fun showPreviousPin() {
            pinItemSwitcher.showPrevious()
        }

        fun isPinImageViewShown(): Boolean = pinImageView.isShown

        fun setImageViewBackground(drawable: Drawable?) = pinImageView.setBackground(drawable)
    }

    // selection action mode callback of the invisible edit text
    private val actionCallback = object : ActionMode.Callback {
        // Returning false aborts the selection action mode, so no copy or paste menu appears on
        // the invisible field.
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean = false

        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean = false

        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean = false

        override fun onDestroyActionMode(mode: ActionMode?) {
        }
    }

    /**
     * The order matters: the layout must be inflated before the lazy views are looked up, and the
     * attributes must be read before setupEditText and addPins use pinLength and the icons.
     * actionCallback, which setupEditText installs, is declared above this block so it is set by then.
     */
    init {
        inflate(context, R.layout.sumup_pin, this)
        getAttributes()
        setupEditText()
        addPins()
        // The row is focusable but not in touch mode, so a touch does not move focus onto the
        // container itself.
        isFocusableInTouchMode = false
        isFocusable = true
    }

    /**
     * Each attribute falls back to its default when it is absent.
     */
    private fun getAttributes() = attributesArray.run {
        pinLength = getInteger(R.styleable.SumUpPin_sumupPinLength, DEFAULT_PIN_LENGTH)
        pinType = getPinTypeFromIndex(getInteger(R.styleable.SumUpPin_sumupPinType, DEFAULT_PIN_TYPE))
        pinTextColor =
            getColor(R.styleable.SumUpPin_sumupPinTextColor, ContextCompat.getColor(context, R.color.sumup_n_100))
        isPinHidden = getBoolean(R.styleable.SumUpPin_sumupPinIsHidden, isPinHidden)
        isPinAnimated = getBoolean(R.styleable.SumUpPin_sumupPinIsAnimated, isPinAnimated)
        unfilledPinIcon =
            getResourceId(R.styleable.SumUpPin_sumupPinUnfilledIcon, R.drawable.sumup_pin_empty)
        filledPinIcon =
            getResourceId(R.styleable.SumUpPin_sumupPinFilledIcon, R.drawable.sumup_pin_filled)
        recycle()
    }

    /**
     * Set the pin if necessary.
     * @param pin the pin that will be set
     */
    fun setPin(pin: String) {
        // Shorter pins are accepted. With pinLength 4, "12" fills slots 0 and 1 and fires no
        // callback, while "12a" in digits mode or "12345" is only logged. The EditText text is not
        // changed here.
        if ((pinType == PinType.ONLY_DIGITS && !isNumeric(pin))|| pin.length > pinLength) {
            Log.e("Cannot apply pin because the pin type is set for digits only or the length is larger than the view pin length")
            return
        }
        pin.forEachIndexed { index, char -> fillPin(index, char.toString()) }
        // Only a full-length pin reports, with onPinFilled before onPinEntered.
        if (pin.length >= pinLength) {
            pinAction?.onPinFilled()
            pinAction?.onPinEntered(pin)
        }
    }

    /**
     * Clears the [SumUpPin] from any previous entered pin and removes the filled state from each [PinItem].
     */
    fun clearPin() {
        // One character at a time, as the text watcher puts back the text after a larger jump.
        pinInvisibleEditText.text?.run { while (isNotEmpty()) delete(length - 1, length) }
        // Resets every slot, including ones the per-character deletions above already cleared.
        if (pinLength > 0) {
            for (i in 0..pinLength - 1) clearPin(i)
        }
        pinAction?.onPinCleared()
        // The blink moves back to the first slot so the user sees where input starts again.
        if (isPinAnimated) {
            endPinAnimation()
            animatePin(pinContainer.getChildAt(0))
        }
    }

    /**
     * One PinItem per position, each starting with the unfilled icon. A length of zero or less
     * adds no slots.
     */
    private fun addPins() {
        if (pinLength > 0) {
            for (i in 0..pinLength - 1) {
                pinContainer.addView(PinItem(context).apply {
                    setImageViewBackground(ContextCompat.getDrawable(context, unfilledPinIcon))
                })
            }
        }
    }

    /**
     * A reversing, infinitely repeating fade from 0 to 1 makes the view blink until
     * endPinAnimation is called.
     */
    private fun animatePin(item: View) {
        animator = ObjectAnimator.ofFloat(item, ALPHA_PROPERTY_NAME, ALPHA_START_VALUE, ALPHA_END_VALUE).apply {
            duration = ANIMATION_DURATION
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE
            start()
        }
    }

    /**
     * Stops the shared blink before another starts. It does nothing if no animation has been
     * created yet.
     */
    private fun endPinAnimation() {
        animator?.end()
        animator?.cancel()
    }

    /**
     * index must be below the child count. In hidden mode, or when the icon side is showing, the
     * icon is reset to unfilled. Otherwise the text side is showing and the switcher flips back to
     * the image, which setHiddenState or addPins left as the unfilled icon. If animated, the blink
     * moves to this now-empty slot.
     */
    private fun clearPin(index: Int) = (pinContainer.getChildAt(index) as PinItem).run {
        when {
            isPinHidden || !isPinTextViewShown() -> setImageViewBackground(ContextCompat.getDrawable(context, unfilledPinIcon))
            else -> showPreviousPin()
        }
        if (isPinAnimated) {
            endPinAnimation()
            animatePin(this)
        }
    }

    /**
     * In visible mode it writes the character and flips to the text side if needed. In hidden mode
     * it only swaps in the filled icon. The blink then moves to the next slot's inner switcher.
     * With pinLength 4 and index 3 there is no next slot, so the blink stays ended.
     */
    private fun fillPin(index: Int, value: CharSequence) = (pinContainer.getChildAt(index) as PinItem).run {
        if (!isPinHidden) {
            setPinValue(value, this@SumUpPin.pinTextColor)
            if (!isPinTextViewShown()) {
                showNextPin()
            }
        } else {
            setImageViewBackground(ContextCompat.getDrawable(context, filledPinIcon))
        }
        if (isPinAnimated) {
            endPinAnimation()
        }
        if (index < pinLength - 1) {
            val nextChild =
                ((pinContainer.getChildAt(index + 1) as PinItem).getChildAt(0) as ViewSwitcher)
            if (isPinAnimated) {
                animatePin(nextChild)
            }
        }
    }

    /**
     * Closes the soft keyboard and un-focuses [pinInvisibleEditText].
     */
    private fun closeKeyboard() {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            pinInvisibleEditText.windowToken,
            0
        )
        // Losing focus fires the focus listener. When the text is full, that listener reports
        // onPinFilled.
        pinInvisibleEditText.clearFocus()
    }

    /**
     * Set the hidden state of the pin input in real time.
     * @param hiddenState the desired hidden state.
     */
    fun setHiddenState(hiddenState: Boolean) {
        // Only slots that hold entered characters are redrawn. With text "12" and pinLength 4,
        // slots 0 and 1 change, and slots 2 and 3 keep their unfilled icon.
        isPinHidden = hiddenState
        val size = pinInvisibleEditText.text?.length ?: 0
        if (size > 0) {
            for (i in 0..size - 1) {
                (pinContainer.getChildAt(i) as PinItem).run {
                    when {
                        isPinHidden -> {
                            setImageViewBackground(ContextCompat.getDrawable(context, filledPinIcon))
                            if (isPinTextViewShown()) {
                                showPreviousPin()
                            }
                        }
                        else -> {
                            // The image side is set to the unfilled icon so that a later clearPin,
                            // which flips back to the image, shows an empty slot.
                            setImageViewBackground(ContextCompat.getDrawable(context, unfilledPinIcon))
                            setPinValue(pinInvisibleEditText.text[i].toString(), this@SumUpPin.pinTextColor)
                            if (isPinImageViewShown()) {
                                showNextPin()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Configure the invisible edit text that handles the actual interactions with the underlying pin view.
     * Sets a filter to change all characters to uppercase, so any letter that will be set in the pin as
     * a character will always be uppercase.
     */
    private fun setupEditText() {
        pinInvisibleEditText.apply {
            // LengthFilter caps the text at pinLength characters and AllCaps upper-cases letters
            // before they reach the watcher. The text is then cleared so the field starts empty.
            val fArray = arrayOfNulls<InputFilter>(2)
            fArray[0] = InputFilter.LengthFilter(pinLength)
            fArray[1] = InputFilter.AllCaps()
            filters = fArray
            text?.clear()
        }
        pinInvisibleEditText.customSelectionActionModeCallback = actionCallback
        pinInvisibleEditText.onFocusChangeListener = object : OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) = (v as EditText).run {
                // Losing focus with a full pin reports onPinFilled. This also happens when
                // closeKeyboard clears focus after the last character.
                if (!hasFocus && text.length == pinLength) {
                    pinAction?.onPinFilled()
                }
                if (isPinAnimated) {
                    // Gaining focus blinks the slot that awaits input. With 2 of 4 characters
                    // entered, that is slot 2. An empty pin blinks slot 0, and a full pin blinks
                    // the last slot.
                    when {
                        !hasFocus -> {
                            endPinAnimation()
                            if (text.length == pinLength) {
                                endPinAnimation()
                            }
                        }
                        text.isNullOrEmpty() -> {
                            animatePin(pinContainer.getChildAt(0))
                        }
                        text.length == pinLength -> {
                            animatePin(pinContainer.getChildAt(text.length - 1))
                        }
                        else -> {
                            animatePin(pinContainer.getChildAt(text.length))
                        }
                    }
                }
            }
        }
        pinInvisibleEditText.run {
            inputType = pinType.inputType
            // The listener limits keys to the characters in the pinType's string resource, which
            // isValidInput also checks.
            keyListener = DigitsKeyListener.getInstance(context.getString(pinType.validCharacters))
            background =
                ContextCompat.getDrawable(context, R.drawable.sumup_pin_background)
            addTextChangedListener(object : TextWatcher {
                // These hold the text before each change. textResetManually stops
                // beforeTextChanged from overwriting the snapshot while the watcher reverts the
                // text itself.
                private var textLengthBefore = 0
                private var textResetManually = false
                private var textBeforeChange = ""
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    if (!textResetManually) {
                        textLengthBefore = s?.length ?: 0
                        textBeforeChange = s.toString()
                    }
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s != null) {
                        when {
                            // A one-character deletion clears the slot of the removed character.
                            // For example, "123" becoming "12" gives lastIndex 1 and clears slot
                            // 2.
                            before == 1 && count == 0 -> {
                                clearPin(s.lastIndex + 1)
                                pinAction?.onPinCleared()
                                return
                            }
                            // isBlank is checked first, so last() is never called on empty text.
                            // Only the newest character is validated.
                            s.isBlank() || isValidInput(s.last()) -> {
                                when {
                                    // An equal-length replacement inside the text leaves the slots
                                    // as they are.
                                    before == count -> {
                                        // text in middle was changed so return
                                    }
                                    // A jump of more than one character into an empty field, such
                                    // as a paste, fills up to pinLength slots. "1234" with
                                    // pinLength 4 fills all four, closes the keyboard and reports
                                    // onPinEntered("1234"). Any other jump is reverted.
                                    abs(textLengthBefore - s.length) > 1 -> {
                                        when {
                                            textLengthBefore == 0 -> {
                                                val initialResult =
                                                    if (s.length > pinLength) {
                                                        s.subSequence(0, pinLength).toString()
                                                    } else {
                                                        s.subSequence(0, s.length).toString()
                                                    }
                                                initialResult.forEachIndexed { index, char ->
                                                    fillPin(index, char.toString())
                                                }
                                                if (initialResult.length == pinLength) {
                                                    closeKeyboard()
                                                    pinAction?.onPinEntered(initialResult)
                                                }
                                            }
                                            else -> {
                                                // The flag keeps the snapshot intact while setText
                                                // re-enters this watcher. The cursor is then put
                                                // back at the old length.
                                                textResetManually = true
                                                pinInvisibleEditText.setText(textBeforeChange)
                                                pinInvisibleEditText.setSelection(textLengthBefore)
                                                textResetManually = false
                                            }
                                        }
                                    }
                                    // The last character arrived. Closing the keyboard drops
                                    // focus, so the focus listener's onPinFilled runs before
                                    // onPinEntered.
                                    s.length == pinLength -> {
                                        fillPin(s.lastIndex, s.last().toString())
                                        closeKeyboard()
                                        pinAction?.onPinEntered(s.toString())
                                    }
                                    // The text grew by one character, so only the newest slot is
                                    // filled.
                                    textLengthBefore < s.length -> {
                                        fillPin(s.lastIndex, s.last().toString())
                                    }
                                    else -> {
                                        // The text shrank without matching the single-deletion
                                        // pattern, so the slot just past the new end is cleared.
                                        clearPin(s.lastIndex + 1)
                                        pinAction?.onPinCleared()
                                    }
                                }
                            }
                            else -> {
                                // invalid input
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Checks if the new typed character is within the [context.getString(pinType.validCharacters)] string.
     * In this string are specified all the characters that the underlying edit text can have.
     * @return [Boolean] true if the character is valid, otherwise false
     */
    private fun isValidInput(character: Char?): Boolean =
        character?.let {
            // The valid-character string is looked up on every call, and a null character counts
            // as invalid.
            return context.getString(pinType.validCharacters).contains(it)
        } ?: false

    /**
     * Returns true for an empty string. Char.isDigit also accepts non-ASCII Unicode digits.
     */
    private fun isNumeric(toCheck: String): Boolean = toCheck.all { char -> char.isDigit() }

}
