/*
 * Supplies the header name-value pairs that CommonHeaderInterceptor sets on every request.
 */
package com.dortato.common.network;

import java.util.Map;

public interface HeaderProvider {
    Map<String, String> getHeaders();
}
