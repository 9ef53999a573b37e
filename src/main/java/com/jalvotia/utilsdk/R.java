package com.jalvotia.utilsdk;

public final class R {
    private R() {
    }
}
