package com.fenvevo.analyticskit;

public final class R {
    private R() {
    }
}
