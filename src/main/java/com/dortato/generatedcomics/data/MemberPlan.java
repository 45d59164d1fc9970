/*
 * Gson model for a counted list of membership plans, Serializable so a plan can be written with
 * Java serialization. Each DataResult mixes plan fields with level and store product fields; a
 * given response fills only the keys it sends, and every other field keeps its default.
 */
package com.dortato.generatedcomics.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MemberPlan implements Serializable {
    /**
     * data : [{"planId":"1","planName":"会员套餐-3个月","durationType":"月","durationValue":3,"salePrice":"10.00","hwProductId":"com.addit.ts.2","status":1,"platformId":2,"bonus":"","discount":"","originalPrice":"18.00","sortOrder":2,"isShow":true,"autoRenew":1},{"planId":"12","planName":"心动套餐","durationType":"月","durationValue":12,"salePrice":"","hwProductId":"","status":1,"platformId":2,"bonus":"","discount":"","originalPrice":"","sortOrder":0,"isShow":false,"autoRenew":0}]
     * total : 12
     */

    @SerializedName("total")
    public Double total;
    @SerializedName("data")
    public List<DataResult> data;

    /**
     * Primitive fields such as status, sortOrder and isShow fall back to 0 or false when their key
     * is absent, which cannot be told apart from a sent zero; boxed levelId stays null instead.
     */
    public static class DataResult implements Serializable {
        /**
         * planId : 1
         * planName : 会员套餐-3个月
         * durationType : 月
         * durationValue : 3
         * salePrice : 10.00
         * hwProductId : com.addit.ts.2
         * status : 1
         * platformId : 2
         * bonus :
         * discount :
         * originalPrice : 18.00
         * sortOrder : 2
         * isShow : true
         * autoRenew : 1
         */

        @SerializedName("planId")
        public String planId;
        @SerializedName("planName")
        public String planName;
        @SerializedName("durationType")
        public String durationType;
        /**
         * A JSON 3 arrives as 3.0; cast it before using it as a count of durationType units.
         */
        @SerializedName("durationValue")
        public double durationValue;
        /**
         * May be an empty string, as in the second sample plan, so guard before parsing it as a
         * price.
         */
        @SerializedName("salePrice")
        public String salePrice;
        @SerializedName("hwProductId")
        public String hwProductId;
        @SerializedName("status")
        public double status;
        @SerializedName("platformId")
        public double platformId;
        @SerializedName("bonus")
        public String bonus;
        @SerializedName("discount")
        public String discount;
        @SerializedName("originalPrice")
        public String originalPrice;
        @SerializedName("sortOrder")
        public double sortOrder;
        @SerializedName("isShow")
        public boolean isShow;
        /**
         * Kept as int, unlike the double status fields; the samples use 1 and 0.
         */
        @SerializedName("autoRenew")
        public int autoRenew;

        /**
         * Boxed, so null means the key was not sent.
         */
        @SerializedName("levelId")
        public Double levelId;
        @SerializedName("levelName")
        public String levelName;
        @SerializedName("levelDesc")
        public String levelDesc;
        @SerializedName("productId")
        public String productId;
        @SerializedName("productName")
        public String productName;
        @SerializedName("privileges")
        public String privileges;
        @SerializedName("levelIcon")
        public String levelIcon;
        @SerializedName("periodType")
        public String periodType;
        @SerializedName("period")
        public double period;
        @SerializedName("firSalePrice")
        public String firSalePrice;
        @SerializedName("appleProductId")
        public String appleProductId;
        /**
         * An absent key reads as false.
         */
        @SerializedName("hwAgc")
        public boolean hwAgc;
        @SerializedName("aliProduct")
        public boolean aliProduct;


    }
}
