package com.fenvevo.designlib.circuitui.models

/**
 * Keyboard action key of a text field. The index in the `sumupTextFieldAction` attribute is the
 * entry's ordinal.
 */
enum class SumUpTextFieldAction {
    NEXT,
    DONE,
    SEND
}

/**
 * Kind of content of a text field (`sumupTextFieldInputType`, by ordinal).
 */
enum class SumUpTextFieldInputType {
    TEXT,
    PASSWORD,
    EMAIL,
    PHONE,
    NUMBER,
    NUMBER_DECIMAL
}

/**
 * Visual state of a text field (`sumupTextFieldState`, by ordinal).
 */
enum class SumUpTextFieldState {
    DEFAULT,
    FOCUSED,
    READ_ONLY,
    DISABLED,
    ERROR,
    CONFIRM
}

/** The action with this ordinal; an unknown index gives [SumUpTextFieldAction.NEXT]. */
fun getSumUpTextFieldActionFromIndex(index: Int): SumUpTextFieldAction =
    SumUpTextFieldAction.values().getOrNull(index) ?: SumUpTextFieldAction.NEXT

/** The input type with this ordinal; an unknown index gives [SumUpTextFieldInputType.TEXT]. */
fun getSumUpTextFieldInputTypeFromIndex(index: Int): SumUpTextFieldInputType =
    SumUpTextFieldInputType.values().getOrNull(index) ?: SumUpTextFieldInputType.TEXT

/** The state with this ordinal; an unknown index gives [SumUpTextFieldState.DEFAULT]. */
fun getSumUpTextFieldStateFromIndex(index: Int): SumUpTextFieldState =
    SumUpTextFieldState.values().getOrNull(index) ?: SumUpTextFieldState.DEFAULT
