package com.fenvevo.merchant.reader.controllers;

import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.merchant.reader.controllers.usecase.GetIsSoloPrinterConnectedUseCase;
import com.fenvevo.merchant.reader.controllers.usecase.PrintWithSoloPrinterUseCase;
import com.fenvevo.reader.core.pinplus.model.SoloPrinterResult;

import javax.inject.Inject;

/**
 * Receipt printing on a Solo reader's printer. It belongs to the vendor's own register app; when
 * the module runs as an SDK inside another app, the Solo printer is not offered.
 */
public class SoloPrinterController {

    private final GetIsSoloPrinterConnectedUseCase mGetIsSoloPrinterConnectedUseCase;
    private final PrintWithSoloPrinterUseCase mPrintWithSoloPrinterUseCase;
    private final ConfigProvider mConfigProvider;

    @Inject
    public SoloPrinterController(GetIsSoloPrinterConnectedUseCase getIsSoloPrinterConnectedUseCase,
                                 PrintWithSoloPrinterUseCase printWithSoloPrinterUseCase,
                                 ConfigProvider configProvider) {
        mGetIsSoloPrinterConnectedUseCase = getIsSoloPrinterConnectedUseCase;
        mPrintWithSoloPrinterUseCase = printWithSoloPrinterUseCase;
        mConfigProvider = configProvider;
    }

    public boolean isSoloPrintingSupported() {
        return mConfigProvider.isRegisterApp();
    }

    public void isSoloPrinterConnected(GetIsSoloPrinterConnectedUseCase.Callback callback) {
        if (!isSoloPrintingSupported()) {
            callback.onResult(false);
            return;
        }
        mGetIsSoloPrinterConnectedUseCase.invoke(callback);
    }

    public void print(byte[] escPosReceipt, int copies, PrintWithSoloPrinterUseCase.Callback callback) {
        if (!isSoloPrintingSupported()) {
            callback.onResult(SoloPrinterResult.NOT_ALLOWED);
            return;
        }
        mPrintWithSoloPrinterUseCase.invoke(escPosReceipt, copies, callback);
    }
}
