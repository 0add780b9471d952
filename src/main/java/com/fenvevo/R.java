package com.fenvevo;

public final class R {
    private R() {
    }
}
