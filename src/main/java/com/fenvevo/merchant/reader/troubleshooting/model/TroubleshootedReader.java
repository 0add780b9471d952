package com.fenvevo.merchant.reader.troubleshooting.model;

import androidx.annotation.Nullable;

import com.fenvevo.merchant.reader.models.Reader;

import java.io.Serializable;
import java.util.Objects;

/**
 * The reader a troubleshooting flow is about: its type and the serial suffix of its name. Two
 * values are equal when both match, so picking the same reader again keeps the flow's step.
 */
public class TroubleshootedReader implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Reader.Type mReaderType;
    private final String mSerialSuffix;

    public TroubleshootedReader(@Nullable Reader.Type readerType, @Nullable String serialSuffix) {
        mReaderType = readerType;
        mSerialSuffix = serialSuffix;
    }

    @Nullable
    public Reader.Type getReaderType() {
        return mReaderType;
    }

    @Nullable
    public String getSerialSuffix() {
        return mSerialSuffix;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TroubleshootedReader)) {
            return false;
        }
        TroubleshootedReader other = (TroubleshootedReader) o;
        return mReaderType == other.mReaderType && Objects.equals(mSerialSuffix, other.mSerialSuffix);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mReaderType, mSerialSuffix);
    }

    @Override
    public String toString() {
        return "TroubleshootedReader{" + mReaderType + ", " + mSerialSuffix + "}";
    }
}
