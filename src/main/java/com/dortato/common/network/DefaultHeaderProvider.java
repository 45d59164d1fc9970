/*
 * Builds request headers from app identity values fixed at construction, plus device identifiers
 * that setters can change later. Each getHeaders call builds a fresh insertion-ordered map and
 * returns it read-only, so setter changes appear on the next request.
 */
package com.dortato.common.network;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultHeaderProvider implements HeaderProvider {
    private final String platformCode;
    private final String packageName;
    private final String productId;
    private final String systemCode;
    private String oaid;
    private String deviceId;

    public DefaultHeaderProvider(String platformCode, String packageName, String productId) {
        // Empty strings leave the three optional headers out.
        this(platformCode, packageName, productId, "", "", "");
    }

    public DefaultHeaderProvider(String platformCode, String packageName, String productId,
                                 String systemCode, String oaid, String deviceId) {
        this.platformCode = platformCode;
        this.packageName = packageName;
        this.productId = productId;
        this.systemCode = systemCode;
        this.oaid = oaid;
        this.deviceId = deviceId;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("platformCode", platformCode);
        headers.put("packageName", packageName);
        headers.put("productId", productId);
        // Every request is declared as UTF-8 JSON, whatever its body.
        headers.put("Content-Type", "application/json; charset=utf-8");
        putIfNotBlank(headers, "systemCode", systemCode);
        putIfNotBlank(headers, "oaid", oaid);
        putIfNotBlank(headers, "deviceID", deviceId);
        return Collections.unmodifiableMap(headers);
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    /**
     * Whitespace-only values are skipped, but a value that is kept goes in as given, untrimmed;
     * for example, " x " is sent with its spaces.
     */
    private void putIfNotBlank(Map<String, String> headers, String key, String value) {
        if (!value.trim().isEmpty()) {
            headers.put(key, value);
        }
    }
}
