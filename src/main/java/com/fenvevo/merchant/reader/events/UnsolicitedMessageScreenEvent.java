package com.fenvevo.merchant.reader.events;

import com.fenvevo.merchant.reader.serverdriven.model.Screen;

/**
 * The screen the server mapped to a notification the reader sent on its own.
 */
public class UnsolicitedMessageScreenEvent {

    private final Screen mScreen;

    public UnsolicitedMessageScreenEvent(Screen screen) {
        mScreen = screen;
    }

    public Screen getScreen() {
        return mScreen;
    }
}
