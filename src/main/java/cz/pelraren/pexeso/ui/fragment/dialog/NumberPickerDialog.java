package cz.pelraren.pexeso.ui.fragment.dialog;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

/**
 * Number picker for the automatic backup interval (days), shown as the custom view of the
 * backup settings' dialog; the dialog reads the chosen value through getInaValue2.
 */
public class NumberPickerDialog {

    private static final int MIN_DAYS = 1;
    private static final int MAX_DAYS = 30;
    private static int sValue = MAX_DAYS;

    private NumberPickerDialog() {
    }

    public static View onCreateDialogView(Context context) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(MIN_DAYS);
        picker.setMaxValue(MAX_DAYS);
        int current = PrefUtils.getBackupInterval();
        sValue = Math.max(MIN_DAYS, Math.min(MAX_DAYS, current));
        picker.setValue(sValue);
        picker.setWrapSelectorWheel(false);
        picker.setOnValueChangedListener((p, oldValue, newValue) -> sValue = newValue);
        return picker;
    }

    /**
     * The value last chosen in the picker.
     */
    public static int getInaValue2() {
        return sValue;
    }
}
