package com.dortato.generatedcomics.data;

/**
 * Which generation the server currently lets non-members try for free (app/config/free).
 */
public final class FreeConfig {
    public static boolean frameVideoFree;
    public static boolean paramVideoFree;

    private FreeConfig() {
    }

    public static void setFrameVideoFree(boolean free) {
        frameVideoFree = free;
    }

    public static void setParamVideoFree(boolean free) {
        paramVideoFree = free;
    }
}
