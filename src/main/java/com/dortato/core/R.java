package com.dortato.core;

public final class R {
    private R() {
    }
}
