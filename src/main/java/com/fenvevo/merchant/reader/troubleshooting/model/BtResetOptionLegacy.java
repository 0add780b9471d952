/*
 * Lists three Bluetooth reset choices. Each pairs an icon value with a text value, read through
 * getIcon and getText. PHONE and TABLET share the same icon and differ only in text.
 */
package com.fenvevo.merchant.reader.troubleshooting.model;

import com.fenvevo.merchant.reader.R;

public enum BtResetOptionLegacy {
    PHONE(R.drawable.sumup_vector_bt_reset_option_mobile_device, R.string.sumup_bt_reset_option_phone),
    TABLET(R.drawable.sumup_vector_bt_reset_option_mobile_device, R.string.sumup_bt_reset_option_tablet),
    READER(R.drawable.sumup_vector_bt_reset_option_reader, R.string.sumup_bt_reset_option_reader);

    private int mIcon;
    private int mText;

    BtResetOptionLegacy(final int icon, final int text) {
        mIcon = icon;
        mText = text;
    }

    public int getIcon() {
        return mIcon;
    }

    public int getText() {
        return mText;
    }
}
