package com.fenvevo.merchant.reader.troubleshooting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingData;

/**
 * Shows one troubleshooting step (for example "restart the card reader") for the reader the
 * setup or checkout could not reach. The answer says whether the reader works now
 * (EXTRA_TROUBLESHOOTING_FLOW_COMPLETED), which reader it was (EXTRA_TROUBLESHOOTED_READER) and
 * whether another reader is to be set up (EXTRA_NEW_SETUP_REQUIRED). Closing without an answer
 * moves the flow to the next step next time.
 */
public class ReaderTroubleshootingActivity extends AppCompatActivity {

    public static final String EXTRA_TROUBLESHOOTING_DATA = "EXTRA_TROUBLESHOOTING_DATA";
    public static final String EXTRA_TROUBLESHOOTED_READER = "EXTRA_TROUBLESHOOTED_READER";
    public static final String EXTRA_TROUBLESHOOTING_FLOW_COMPLETED = "EXTRA_TROUBLESHOOTING_FLOW_COMPLETED";
    public static final String EXTRA_NEW_SETUP_REQUIRED = "EXTRA_NEW_SETUP_REQUIRED";

    private ReaderTroubleshootingViewModel mViewModel;

    public static Intent getIntent(Context context, TroubleshootingData troubleshootingData) {
        Intent intent = new Intent(context, ReaderTroubleshootingActivity.class);
        intent.putExtra(EXTRA_TROUBLESHOOTING_DATA, troubleshootingData);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(ReaderTroubleshootingViewModel.class);
        TroubleshootingData data =
                (TroubleshootingData) getIntent().getSerializableExtra(EXTRA_TROUBLESHOOTING_DATA);
        if (data != null) {
            mViewModel.setData(data);
        }
        setContentView(createContentView());
        setTitle(R.string.sumup_reader_connecting_title);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishWith(false, false);
            }
        });
    }

    private void finishWith(boolean solved, boolean newSetupNeeded) {
        setResult(Activity.RESULT_OK, mViewModel.createResult(solved, newSetupNeeded));
        finish();
    }

    private View createContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics()));
        root.setPadding(padding, padding, padding, padding);

        TextView instruction = new TextView(this);
        instruction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        instruction.setText(mViewModel.getStep().getInstruction());
        root.addView(instruction, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The step was done: the reader is expected to answer now.
        Button solved = new Button(this);
        solved.setText(R.string.sumup_btn_ok);
        solved.setOnClickListener(v -> finishWith(true, false));
        root.addView(solved, buttonParams());

        // Still not found: try again, the next visit shows the next step.
        Button retry = new Button(this);
        retry.setText(R.string.sumup_btn_retry);
        retry.setOnClickListener(v -> finishWith(false, false));
        root.addView(retry, buttonParams());

        if (mViewModel.canStartNewSetup()) {
            Button otherReader = new Button(this);
            otherReader.setText(R.string.sumup_btn_not_my_reader);
            otherReader.setOnClickListener(v -> finishWith(false, true));
            root.addView(otherReader, buttonParams());
        }
        return root;
    }

    private static LinearLayout.LayoutParams buttonParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
