/*
 * Gson model for a list of purchasable offers: total plus one DataResult per offer, with amounts
 * and prices carried as text and flags as boxed values.
 */
package com.dortato.generatedcomics.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BuyPointsResult {

    /**
     * data : [{"amount":"96000","bonus":"20000","discount":"48","isShow":true,"planId":"1","planName":"金币","platformId":1,"price":"0.99","productId":"GOLD_001","productName":"10万金币","status":1,"validDays":7,"validPeriod":30,"walletType":"GOLD"}]
     * total : 3
     */

    @SerializedName("total")
    public Integer total;
    /**
     * Null when the response has no data key, so check before iterating.
     */
    @SerializedName("data")
    public List<DataResult> data;

    /**
     * Every field is a boxed or String type, so any key absent from the response leaves null, and
     * unboxing isShow, status or validDays then throws a NullPointerException.
     */
    public static class DataResult {
        /**
         * amount : 96000
         * bonus : 20000
         * discount : 48
         * isShow : true
         * planId : 1
         * planName : 金币
         * platformId : 1
         * price : 0.99
         * productId : GOLD_001
         * productName : 10万金币
         * status : 1
         * validDays : 7
         * validPeriod : 30
         * walletType : GOLD
         */

        @SerializedName("amount")
        public String amount;
        @SerializedName("bonus")
        public String bonus;
        /**
         * Also text, e.g. "48", so it needs parsing like price.
         */
        @SerializedName("discount")
        public String discount;
        @SerializedName("isShow")
        public Boolean isShow;
        @SerializedName("planId")
        public String planId;
        @SerializedName("planName")
        public String planName;
        @SerializedName("platformId")
        public Integer platformId;
        /**
         * Kept as text, e.g. "0.99"; parse to a decimal type before doing any arithmetic with it.
         */
        @SerializedName("price")
        public String price;
        @SerializedName("productId")
        public String productId;
        @SerializedName("productName")
        public String productName;
        @SerializedName("status")
        public Integer status;
        @SerializedName("validDays")
        public Integer validDays;
        @SerializedName("validPeriod")
        public Integer validPeriod;
        @SerializedName("walletType")
        public String walletType;
    }
}
