package com.fenvevo.merchant.reader.ui.activities;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.base.common.permission.PermissionUtils;
import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.di.dagger.DaggerHandler;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;
import com.fenvevo.merchant.reader.ui.FeatureSettingsUpdateHandler;
import com.fenvevo.merchant.reader.usecase.GetCardReaderSetupActivityIntentUseCase;
import com.fenvevo.merchant.reader.viewmodels.CardReaderPageViewModel;

import javax.inject.Inject;

/**
 * The card reader page: shows the saved reader and opens the reader setup to pair a (new) one.
 */
public class CardReaderPageActivity extends AppCompatActivity {

    static final String SETUP_CALLER = "card_reader_page";

    @Inject
    public ReaderConfigurationModel readerConfigurationModel;
    @Inject
    public CardReaderPageViewModel.CardReaderPageViewModelFactory viewModelFactory;
    @Inject
    public FeatureSettingsUpdateHandler featureSettingsHandler;
    @Inject
    public GetCardReaderSetupActivityIntentUseCase getCardReaderSetupActivityIntentUseCase;
    @Inject
    public PermissionUtils permissionUtils;
    @Inject
    public EventBusWrapper eventBusWrapper;

    private CardReaderPageViewModel mViewModel;
    private TextView mReaderText;

    private final ActivityResultLauncher<android.content.Intent> mSetupLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> mViewModel.refresh());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!ReaderModuleCoreState.Instance().isInitialised()) {
            ReaderModuleCoreState.Instance().init(getApplicationContext(), true);
        }
        DaggerHandler.INSTANCE.getReaderComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(createContentView());

        featureSettingsHandler.updateFeatureSettings();
        mViewModel = new ViewModelProvider(this, viewModelFactory).get(CardReaderPageViewModel.class);
        mViewModel.getSavedReader().observe(this, this::showReader);
    }

    private void showReader(CardReaderPageViewModel.SavedReader reader) {
        if (reader == null) {
            mReaderText.setText(R.string.sumup_card_checkout_insert_and_turn_on_card_reader);
            return;
        }
        StringBuilder text = new StringBuilder();
        appendLine(text, reader.modelName);
        appendLine(text, reader.name);
        appendLine(text, reader.serialNumber);
        appendLine(text, reader.firmwareVersion);
        mReaderText.setText(text.toString());
    }

    private static void appendLine(StringBuilder text, String value) {
        if (value != null && !value.isEmpty()) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(value);
        }
    }

    private void startSetup() {
        mSetupLauncher.launch(getCardReaderSetupActivityIntentUseCase.invoke(this, SETUP_CALLER, false));
    }

    private View createContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics()));
        root.setPadding(padding, padding, padding, padding);
        mReaderText = new TextView(this);
        mReaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        root.addView(mReaderText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Button setup = new Button(this);
        setup.setText(R.string.sumup_reader_connecting_title);
        setup.setOnClickListener(v -> startSetup());
        root.addView(setup, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }
}
