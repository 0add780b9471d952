package com.fenvevo.merchant.reader.events;

/**
 * The read-card screen should refresh: its message changed, or (with screens JSON) the server
 * sent a new transaction progress screen.
 */
public class UpdateReadCardUiEvent {

    private final String mScreensJson;

    public UpdateReadCardUiEvent() {
        this(null);
    }

    public UpdateReadCardUiEvent(String screensJson) {
        mScreensJson = screensJson;
    }

    public boolean hasScreens() {
        return mScreensJson != null && !mScreensJson.isEmpty();
    }

    public String getScreensJson() {
        return mScreensJson;
    }
}
