package com.fenvevo.merchant.reader.viewmodels;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;

import javax.inject.Inject;

/**
 * State of the card reader page: the saved reader (model, name, serial number, firmware) or none.
 */
public class CardReaderPageViewModel extends ViewModel {

    /**
     * The saved reader as the page shows it.
     */
    public static class SavedReader {
        public final String modelName;
        public final String name;
        public final String serialNumber;
        public final String firmwareVersion;

        SavedReader(String modelName, String name, String serialNumber, String firmwareVersion) {
            this.modelName = modelName;
            this.name = name;
            this.serialNumber = serialNumber;
            this.firmwareVersion = firmwareVersion;
        }
    }

    private final ReaderPreferencesManager mReaderPreferencesManager;
    private final CardReaderHelper mCardReaderHelper;
    private final MutableLiveData<SavedReader> mSavedReader = new MutableLiveData<>();

    public CardReaderPageViewModel(ReaderPreferencesManager readerPreferencesManager,
                                   CardReaderHelper cardReaderHelper) {
        mReaderPreferencesManager = readerPreferencesManager;
        mCardReaderHelper = cardReaderHelper;
        refresh();
    }

    /**
     * The saved reader, null while none is set up.
     */
    public LiveData<SavedReader> getSavedReader() {
        return mSavedReader;
    }

    /**
     * Reads the saved reader again (after a setup).
     */
    public void refresh() {
        mSavedReader.setValue(readSavedReader());
    }

    @Nullable
    private SavedReader readSavedReader() {
        if (mReaderPreferencesManager.getSavedReaderType() == null) {
            return null;
        }
        return new SavedReader(mCardReaderHelper.getReaderModelName(),
                mReaderPreferencesManager.getSavedReaderName(),
                mReaderPreferencesManager.getDeviceSerialNumber(),
                mReaderPreferencesManager.getSavedReaderMainSoftwareVersion());
    }

    public static class CardReaderPageViewModelFactory implements ViewModelProvider.Factory {

        private final ReaderPreferencesManager mReaderPreferencesManager;
        private final CardReaderHelper mCardReaderHelper;

        @Inject
        public CardReaderPageViewModelFactory(ReaderPreferencesManager readerPreferencesManager,
                                              CardReaderHelper cardReaderHelper) {
            mReaderPreferencesManager = readerPreferencesManager;
            mCardReaderHelper = cardReaderHelper;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            if (!modelClass.isAssignableFrom(CardReaderPageViewModel.class)) {
                throw new IllegalArgumentException("Unknown view model " + modelClass.getName());
            }
            return (T) new CardReaderPageViewModel(mReaderPreferencesManager, mCardReaderHelper);
        }
    }
}
