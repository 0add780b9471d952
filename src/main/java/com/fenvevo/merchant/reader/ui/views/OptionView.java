package com.fenvevo.merchant.reader.ui.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.fenvevo.merchant.reader.R;

/**
 * One selectable option row: a card holding an icon, a name and a checkmark that shows when the
 * option was already done. The children carry the ids option_card_view, iv_option_image,
 * tv_option_name and iv_option_checkmark.
 */
public class OptionView extends FrameLayout {

    public OptionView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = dp(8);
        setPadding(padding, padding / 2, padding, padding / 2);

        MaterialCardView card = new MaterialCardView(context);
        card.setId(R.id.option_card_view);
        card.setClickable(true);
        card.setFocusable(true);
        card.setRadius(dp(8));
        addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(16), dp(16), dp(16), dp(16));
        card.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ImageView image = new ImageView(context);
        image.setId(R.id.iv_option_image);
        row.addView(image, new LinearLayout.LayoutParams(dp(40), dp(40)));

        TextView name = new TextView(context);
        name.setId(R.id.tv_option_name);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        nameParams.setMarginStart(dp(16));
        nameParams.setMarginEnd(dp(16));
        row.addView(name, nameParams);

        ImageView checkmark = new ImageView(context);
        checkmark.setId(R.id.iv_option_checkmark);
        checkmark.setImageResource(android.R.drawable.checkbox_on_background);
        checkmark.setVisibility(INVISIBLE);
        row.addView(checkmark, new LinearLayout.LayoutParams(dp(24), dp(24)));
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
