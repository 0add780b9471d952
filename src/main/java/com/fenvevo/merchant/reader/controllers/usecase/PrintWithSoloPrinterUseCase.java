package com.fenvevo.merchant.reader.controllers.usecase;

import com.fenvevo.reader.core.CardReaderManager;
import com.fenvevo.reader.core.Devices.CardReaderDevice;
import com.fenvevo.reader.core.Devices.PinPlusReaderDevice;
import com.fenvevo.reader.core.pinplus.model.SoloPrinterResult;

import javax.inject.Inject;

/**
 * Prints an ESC/POS receipt on the connected Solo reader's printer.
 */
public class PrintWithSoloPrinterUseCase {

    public interface Callback {
        void onResult(SoloPrinterResult result);
    }

    @Inject
    public PrintWithSoloPrinterUseCase() {
    }

    public void invoke(byte[] escPosReceipt, int copies, final Callback callback) {
        CardReaderDevice device = CardReaderManager.getInstance() == null ? null
                : CardReaderManager.getInstance().getDevice();
        if (!(device instanceof PinPlusReaderDevice) || !device.isReady()) {
            callback.onResult(SoloPrinterResult.PRINTER_NOT_AVAILABLE);
            return;
        }
        final PinPlusReaderDevice reader = (PinPlusReaderDevice) device;
        boolean queued = reader.transferReceiptData(Math.max(1, copies), escPosReceipt, false, false,
                new CardReaderDevice.SoloPrinterResponseListener() {
                    @Override
                    public void onSoloPrinterResult(SoloPrinterResult result) {
                        reader.removeSoloPrinterResponseListener();
                        callback.onResult(result);
                    }
                });
        if (!queued) {
            callback.onResult(SoloPrinterResult.COMMUNICATION_ERROR);
        }
    }
}
