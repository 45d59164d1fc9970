/*
 * Gson model of seven payment signing parameters, read under the exact JSON keys named.
 */
package com.dortato.generatedcomics.data;

import com.google.gson.annotations.SerializedName;

public class WxPayResult {

    /**
     * appId : YOUR_WX_APP_ID
     * noncestr : YOUR_NONCE_STR
     * packagestr : Sign=WXPay
     * partnerId : YOUR_PARTNER_ID
     * wxPrepayId : YOUR_PREPAY_ID
     * sign : YOUR_SIGN
     * timestamp : 1721170612
     */

    @SerializedName("appId")
    public String appId;
    @SerializedName("noncestr")
    public String noncestr;
    @SerializedName("packagestr")
    public String packagestr;
    @SerializedName("partnerId")
    public String partnerId;
    @SerializedName("wxPrepayId")
    public String wxPrepayId;
    @SerializedName("sign")
    public String sign;
    /**
     * Boxed int: the sample 1721170612 fits below Integer.MAX_VALUE of 2147483647, and a missing
     * key gives null.
     */
    @SerializedName("timestamp")
    public Integer timestamp;
}
