package com.fenvevo.merchant.reader.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The server's firmware verdict for a reader: up to date, or the files to load (in order) and an
 * optional deadline (ms since epoch, 0 = none) after which the update is mandatory.
 */
public class FirmwareInfo {

    private final boolean mUpToDate;
    private final String mVersion;
    private final long mMandatoryDeadlineMillis;
    private final List<FirmwareFile> mFirmwareFiles;

    public FirmwareInfo(boolean upToDate, String version, long mandatoryDeadlineMillis, List<FirmwareFile> files) {
        mUpToDate = upToDate;
        mVersion = version;
        mMandatoryDeadlineMillis = mandatoryDeadlineMillis;
        mFirmwareFiles = files == null ? Collections.<FirmwareFile>emptyList() : files;
    }

    public static FirmwareInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        List<FirmwareFile> files = new ArrayList<>();
        JSONArray array = json.optJSONArray("files");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject file = array.optJSONObject(i);
                if (file != null) {
                    files.add(FirmwareFile.fromJson(file));
                }
            }
        }
        boolean upToDate = json.optBoolean("up_to_date", files.isEmpty());
        return new FirmwareInfo(upToDate, json.optString("version", null),
                json.optLong("mandatory_deadline", 0L), files);
    }

    public boolean isUpToDate() {
        return mUpToDate;
    }

    public String getVersion() {
        return mVersion;
    }

    public long getMandatoryDeadlineMillis() {
        return mMandatoryDeadlineMillis;
    }

    public List<FirmwareFile> getFirmwareFiles() {
        return mFirmwareFiles;
    }

    @Override
    public String toString() {
        return "FirmwareInfo{upToDate=" + mUpToDate + ", version=" + mVersion + ", files=" + mFirmwareFiles.size() + "}";
    }
}
