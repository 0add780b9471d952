package com.fenvevo.merchant.reader.controllers;

import com.fenvevo.android.logging.Log;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.merchant.reader.events.CardReaderResultEvent;
import com.fenvevo.merchant.reader.events.FirmwareFileLoadUpdateEvent;
import com.fenvevo.merchant.reader.models.FirmwareBytes;
import com.fenvevo.merchant.reader.util.InputStreamUtil;
import com.fenvevo.reader.core.Devices.PinPlusReaderDevice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Loads firmware onto a PIN+ reader. For each file the signature goes first through
 * prepareFileLoad, then the binary follows in blocks, each next block sent from onFileBlockLoaded.
 * setPinPlusReaderDevice and setFirmwareBytes must be called before any upload.
 */
public class CardReaderFirmwareFileLoadController {

    private static final int DEFAULT_LOAD_FILE_BLOCK_SIZE_IN_BYTES = 512;

    /**
     * Listener to inform about finished file loads.
     */
    public interface FirmwareFileLoadResultListener {
        void onFileLoadResult(CardReaderResultEvent.Result resultCode);
    }

    private final EventBusWrapper mEventBusWrapper;

    private PinPlusReaderDevice mPinPlusReaderDevice;

    private int mLoadFileBlockSizeInBytes = DEFAULT_LOAD_FILE_BLOCK_SIZE_IN_BYTES;

    private InputStream mBinaryFileInputStream;

    private FirmwareFileLoadResultListener mFirmwareFileLoadResultListener;

    private List<FirmwareBytes> mFirmwareBytes;

    private int mCurrentBlockIndex;

    private int mBlockCount;

    private int mTotalByteSize;

    private int mNumOfBytesLoaded;

    private long mFileLoadStartTimeMs;

    public CardReaderFirmwareFileLoadController(FirmwareFileLoadResultListener firmwareFileLoadResultListener,
                                                EventBusWrapper eventBusWrapper) {
        mFirmwareFileLoadResultListener = firmwareFileLoadResultListener;
        mEventBusWrapper = eventBusWrapper;
    }

    private void closeFirmwareFileInputStream() {
        if (mBinaryFileInputStream == null) {
            return;
        }
        try {
            mBinaryFileInputStream.close();
        } catch (IOException e) {
            Log.e("IOException during closing stream", e);
        }
    }

    private void onResult(CardReaderResultEvent.Result resultCode) {
        Log.d("onResult() " + resultCode);

        mFirmwareFileLoadResultListener.onFileLoadResult(resultCode);
    }

    /**
     * Closes the firmware file input stream,
     * e.g. after file load is finished
     */
    public void cleanup() {
        closeFirmwareFileInputStream();
    }

    public boolean hasFirmwareBytes() {
        return mFirmwareBytes != null;
    }

    public void onFileBlockLoaded() {
        // Post-increment: logs the block that was just confirmed, then advances the index used
        // below.
        Log.v("Block " + mCurrentBlockIndex++ + " successfully loaded");

        // send progress update
        mNumOfBytesLoaded += mLoadFileBlockSizeInBytes;
        float progress = (float) mNumOfBytesLoaded / mTotalByteSize;
        // Capped so the percentage stays below 100 until SUCCESS is reported.
        if (progress >= 1f) { // make sure progress does not overstep complete
            progress = 0.99f;
        }
        long passedTimeMs = System.currentTimeMillis() - mFileLoadStartTimeMs;
        float remainingProgress = 1f - progress;
        // Linear estimate. For example, 10000 ms elapsed at 0.25 progress gives 10000 / 0.25 *
        // 0.75 = 30000 ms remaining.
        long remainingTimeMs = (long) (passedTimeMs / progress * remainingProgress);
        mEventBusWrapper.postEvent(new FirmwareFileLoadUpdateEvent(remainingTimeMs, (int) (progress * 100f)));

        byte[] data;
        try {
            // mBlockCount comes from integer division, so blocks 0 to mBlockCount-1 are full and
            // block mBlockCount carries the remainder with last=true. For 1300 bytes that is 1300
            // / 512 = 2: blocks 0 and 1 are full, and block 2 holds 276 bytes. The next
            // confirmation reports SUCCESS.
            if (mCurrentBlockIndex <= mBlockCount) {
                boolean last = (mCurrentBlockIndex == mBlockCount);
                if (last) {
                    data = InputStreamUtil.getBytesFromInputStream(mBinaryFileInputStream);
                } else {
                    Log.v(String.format("Sending block %s to reader", mCurrentBlockIndex));
                    data = InputStreamUtil.getBytesFromInputStream(mBinaryFileInputStream, mLoadFileBlockSizeInBytes);
                }
                mPinPlusReaderDevice.loadFile(data, last);
            } // EOF
            else {
                Log.v("All files loaded. Update took " + passedTimeMs);
                onResult(CardReaderResultEvent.Result.SUCCESS);
            }
        } catch (IOException e) {
            Log.e("IOException during uploading bin file:", e);
            mFirmwareFileLoadResultListener.onFileLoadResult(CardReaderResultEvent.Result.FAILURE);
        }
    }

    /**
     * The loaded-byte count runs across all files, matching mTotalByteSize. It is cleared only
     * here.
     */
    public void resetProgress() {
        mNumOfBytesLoaded = 0;
    }

    /**
     * Sums every file, so progress covers the whole firmware set rather than one file.
     */
    public void setFirmwareBytes(List<FirmwareBytes> firmwareBytesList) {
        mFirmwareBytes = firmwareBytesList;

        int totalByteSize = 0;
        for (FirmwareBytes firmwareBytes : firmwareBytesList) {
            totalByteSize += firmwareBytes.getBinaryBytes().length;
        }

        mTotalByteSize = totalByteSize;
    }

    /**
     * @param size number of bytes to load per transaction
     */
    public void setLoadFileBlockSize(int size) {
        mLoadFileBlockSizeInBytes = size;
    }


    public void setPinPlusReaderDevice(PinPlusReaderDevice readerDevice) {
        mPinPlusReaderDevice = readerDevice;
    }

    /**
     * start loading the binary of a firmware file onto the reader, block by block
     *
     * @param index index of the file in the firmware bytes list
     */
    public void uploadBinary(int index) {
        try {
            byte[] bytes = mFirmwareBytes.get(index).getBinaryBytes();
            // Block 0 is read and sent here, with last=true only when it is the sole block. Every
            // later block is sent from onFileBlockLoaded.
            mBlockCount = bytes.length / mLoadFileBlockSizeInBytes;
            Log.v("    fileSize: " + bytes.length + " mBlockCount: " + mBlockCount);
            mBinaryFileInputStream = new ByteArrayInputStream(bytes);

            bytes = InputStreamUtil.getBytesFromInputStream(mBinaryFileInputStream, mLoadFileBlockSizeInBytes);

            // Reset after block 0 is read so the first confirmation logs and counts as block 0.
            mCurrentBlockIndex = 0;
            mFileLoadStartTimeMs = System.currentTimeMillis();
            mPinPlusReaderDevice.loadFile(bytes, mBlockCount == 0);
        } catch (IOException e) {
            Log.e("IOException during reading bin resource");
            mFirmwareFileLoadResultListener.onFileLoadResult(CardReaderResultEvent.Result.FAILURE);
        }
    }

    /**
     * Start file load sequence.
     * It is necessary for each binary file to prepare the reader. First, the signature of the file
     * is uploaded, then the binary is uploaded.
     *
     * @param index index of the file in the firmware bytes list
     */
    public void uploadNextFile(int index) {
        uploadSignature(index);
    }

    /**
     * upload the signature of a bin file to the reader
     * <p>
     * it is necessary to call this method prior to {@link #uploadBinary(int)}. First the signature
     * is loaded, then the binary file.
     *
     * @param fileIndex index of the file in the firmware bytes list
     */
    public void uploadSignature(int fileIndex) {
        mPinPlusReaderDevice.prepareFileLoad(mFirmwareBytes.get(fileIndex).getSignatureBytes());
    }

}
