/*
 * Gson model holding one payment order string, accepted under any of six JSON keys.
 */
package com.dortato.generatedcomics.data;

import com.google.gson.annotations.SerializedName;

/**
 * 支付宝支付信息
 */
public class AliPayResult {

    @SerializedName(value = "body", alternate = {"orderInfo", "payInfo", "payOrderInfo", "alipayOrderInfo", "data"})
    public String body;
}
