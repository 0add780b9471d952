package com.fenvevo.merchant.reader.controllers.usecase;

import com.fenvevo.reader.core.CardReaderManager;
import com.fenvevo.reader.core.Devices.CardReaderDevice;
import com.fenvevo.reader.core.Devices.PinPlusReaderDevice;
import com.fenvevo.reader.core.pinplus.model.SoloPrinterResult;

import javax.inject.Inject;

/**
 * Asks the connected Solo reader whether its printer is ready.
 */
public class GetIsSoloPrinterConnectedUseCase {

    public interface Callback {
        void onResult(boolean connected);
    }

    @Inject
    public GetIsSoloPrinterConnectedUseCase() {
    }

    /**
     * Answers false at once when no PIN+ family reader is connected and ready.
     */
    public void invoke(final Callback callback) {
        CardReaderDevice device = CardReaderManager.getInstance() == null ? null
                : CardReaderManager.getInstance().getDevice();
        if (!(device instanceof PinPlusReaderDevice) || !device.isReady()) {
            callback.onResult(false);
            return;
        }
        final PinPlusReaderDevice reader = (PinPlusReaderDevice) device;
        boolean queued = reader.getSoloPrinterStatus(new CardReaderDevice.SoloPrinterResponseListener() {
            @Override
            public void onSoloPrinterResult(SoloPrinterResult result) {
                reader.removeSoloPrinterResponseListener();
                callback.onResult(result == SoloPrinterResult.PRINTER_READY);
            }
        });
        if (!queued) {
            callback.onResult(false);
        }
    }
}
