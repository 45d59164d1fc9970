/*
 * Immutable settings for the network stack: every field is final and set once in the constructor,
 * and the class only hands them back through getters.
 */
package com.dortato.common.network;

/**
 * Base URL (ending in '/'), timeouts in seconds, retry count and whether traffic is logged.
 */
public class NetworkConfig {

    private final String baseUrl;
    /**
     * All three timeouts are whole seconds; BaseApplication.initNetWork passes 15 for connect and
     * 30 for read and write.
     */
    private final long connectTimeoutSeconds;
    private final long readTimeoutSeconds;
    private final long writeTimeoutSeconds;
    private final int retryCount;
    /**
     * Set from the app's debuggable flag by BaseApplication.initNetWork.
     */
    private final boolean debug;

    public NetworkConfig(String baseUrl, long connectTimeoutSeconds, long readTimeoutSeconds,
                         long writeTimeoutSeconds, int retryCount, boolean debug) {
        this.baseUrl = baseUrl;
        this.connectTimeoutSeconds = connectTimeoutSeconds;
        this.readTimeoutSeconds = readTimeoutSeconds;
        this.writeTimeoutSeconds = writeTimeoutSeconds;
        this.retryCount = retryCount;
        this.debug = debug;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public long getConnectTimeoutSeconds() {
        return connectTimeoutSeconds;
    }

    public long getReadTimeoutSeconds() {
        return readTimeoutSeconds;
    }

    public long getWriteTimeoutSeconds() {
        return writeTimeoutSeconds;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isDebug() {
        return debug;
    }
}
