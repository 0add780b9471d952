package com.fenvevo.merchant.reader.models;

/**
 * One downloaded firmware file and its signature (null when the file comes unsigned).
 */
public class FirmwareBytes {

    private final byte[] mSignatureBytes;
    private final byte[] mBinaryBytes;

    public FirmwareBytes(byte[] signatureBytes, byte[] binaryBytes) {
        mSignatureBytes = signatureBytes;
        mBinaryBytes = binaryBytes;
    }

    public byte[] getSignatureBytes() {
        return mSignatureBytes;
    }

    public byte[] getBinaryBytes() {
        return mBinaryBytes;
    }
}
