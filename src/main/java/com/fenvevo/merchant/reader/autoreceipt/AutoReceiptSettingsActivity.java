package com.fenvevo.merchant.reader.autoreceipt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.fenvevo.merchant.reader.R;

/**
 * Switches automatic receipts on or off; the choice goes back to the receipt screen as
 * {@link #AUTO_RECEIPTS_TOGGLE_EXTRA} (RESULT_OK as soon as it is changed).
 */
public class AutoReceiptSettingsActivity extends AppCompatActivity {

    public static final String AUTO_RECEIPTS_TOGGLE_EXTRA = "AUTO_RECEIPTS_TOGGLE_EXTRA";
    static final String EXTRA_SHOULD_SEND_AUTO_RECEIPT = "should_send_auto_receipt";

    public static Intent getIntent(Context context, boolean shouldSendAutoReceipt) {
        return new Intent(context, AutoReceiptSettingsActivity.class)
                .putExtra(EXTRA_SHOULD_SEND_AUTO_RECEIPT, shouldSendAutoReceipt);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean initial = getIntent().getBooleanExtra(EXTRA_SHOULD_SEND_AUTO_RECEIPT, false);
        if (savedInstanceState != null) {
            boolean original = initial;
            initial = savedInstanceState.getBoolean(EXTRA_SHOULD_SEND_AUTO_RECEIPT, initial);
            if (initial != original) {
                setResult(RESULT_OK, new Intent().putExtra(AUTO_RECEIPTS_TOGGLE_EXTRA, initial));
            }
        }
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.TOP);
        root.setPadding(padding, padding, padding, padding);
        final SwitchCompat toggle = new SwitchCompat(this);
        toggle.setId(android.R.id.toggle);
        toggle.setChecked(initial);
        toggle.setText(initial ? R.string.sumup_autoreceipt_on_text : R.string.sumup_autoreceipt_off_text);
        toggle.setOnCheckedChangeListener((button, checked) -> {
            toggle.setText(checked ? R.string.sumup_autoreceipt_on_text : R.string.sumup_autoreceipt_off_text);
            setResult(RESULT_OK, new Intent().putExtra(AUTO_RECEIPTS_TOGGLE_EXTRA, checked));
        });
        root.addView(toggle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SwitchCompat toggle = findViewById(android.R.id.toggle);
        if (toggle != null) {
            outState.putBoolean(EXTRA_SHOULD_SEND_AUTO_RECEIPT, toggle.isChecked());
        }
    }
}
