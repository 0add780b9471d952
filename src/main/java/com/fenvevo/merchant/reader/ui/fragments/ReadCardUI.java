package com.fenvevo.merchant.reader.ui.fragments;

import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingData;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtTroubleshootingActivity;
import com.fenvevo.reader.core.model.ConnectionMode;

/**
 * The read-card screen as CardReaderPresenter drives it.
 */
public interface ReadCardUI {

    void cancelCheckout();

    void hideTroubleshootingMenuItem();

    void initializeScreen();

    void onEmvCheckoutStarted();

    void promptForBluetooth();

    void setInstructionText(String instructionText);

    void setInstructionText(int stringId);

    boolean shouldShowLongTroubleshooting();

    void showBatteryLevelForPinCless(int level);

    void showConnectingToReader(int resourceId);

    void showLowBatteryLevel();

    void showReaderSetupButton(boolean shouldShow);

    void showTipBar();

    void showTipOnDeviceInProgress(int resourceId);

    void showTransactionInProgress(int resourceId);

    void showTxCancelInstructions(int stringId);

    void startReaderSetup(ConnectionMode mode);

    @Deprecated
    void startTroubleshooting(BtTroubleshootingActivity.Mode mode);

    void startTroubleshooting(TroubleshootingData troubleshootingData);

    void updateTitle(String updatedTitle);
}
