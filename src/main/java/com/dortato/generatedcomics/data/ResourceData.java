/*
 * Gson model for a list of resource entries, each a DataResult that can nest further entries
 * through children, forming a tree. Both classes are Serializable; durationMs is transient and so
 * is skipped by both Gson and Java serialization, leaving it for values computed locally.
 */
package com.dortato.generatedcomics.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ResourceData implements Serializable {


    /**
     * Null when the response lacks a data key.
     */
    @SerializedName("data")
    public List<DataResult> data;

    public static class DataResult implements Serializable {
        /**
         * id : 1965468084631642113
         * resourceId : e64384af2d0e4eb0b5849db3ce2c06ac
         * resourceUrl : https://cdn.example/default/role/female_s_1/16.png
         * description : 23岁前后；165cm；神秘气质；崔稚;都市精英;现代都市;白色短发，黑色西装套装;眼睛:冰冷，带有些野心;声音:干冷的声音
         * title : 崔稚
         * categoryId : 1965473640346124290
         * resourceType : ROLE
         * hotRating : 0
         * sortOrder : 64
         * status : 1
         * appearance :
         * audioResourceUrlList :
         * text : 你不过是又一只巧舌如簧的金丝雀
         * useContent :
         * tags :
         * userMaterials :
         * videoResourceUrlList :
         * imageMessage :
         * videoEndImage :
         * urcId :
         * resourceUrlList :
         * resourcePreviewUrl :
         * userGender : 0
         * userLike : 0
         * userCollect : 0
         * resourceUrlV2 : https://cdn.example/default/role/female_s_1/16.png
         * "roleDesc": "是个妖艳妖艳妖艳",
         * "appearance": "美艳妖艳妖艳",
         */

        @SerializedName("id")
        public String id;
        @SerializedName("resourceId")
        public String resourceId;
        /**
         * Filled from resourceUrl or imageUrl; if both keys appear, the later one in the JSON
         * wins.
         */
        @SerializedName(value = "resourceUrl", alternate = {"imageUrl"})
        public String resourceUrl;

        /**
         * Resets to 0 after each parse or deserialization, so any value set here must be computed
         * again.
         */
        public transient long durationMs;

        /**
         * Reads description, or roleDesc when that key is sent instead.
         */
        @SerializedName(value = "description", alternate = {"roleDesc"})
        public String description;
        @SerializedName("title")
        public String title;
        @SerializedName("categoryId")
        public String categoryId;
        @SerializedName("resourceType")
        public String resourceType;
        @SerializedName("hotRating")
        public double hotRating;
        @SerializedName("sortOrder")
        public double sortOrder;
        /**
         * Boxed, unlike hotRating and sortOrder, so a missing status is null rather than 0.0.
         */
        @SerializedName("status")
        public Double status;
        /**
         * Fields without an annotation still map by their own name, e.g. the key appearance.
         */
        public String appearance;
        public String audioResourceUrlList;
        public String text;
        public String useContent;
        @SerializedName("tags")
        public String tags;
        public String userMaterials;
        public String videoResourceUrlList;
        public String imageMessage;
        public String videoEndImage;
        public String urcId;
        public String resourceUrlList;
        @SerializedName("resourcePreviewUrl")
        public String resourcePreviewUrl;
        @SerializedName("userGender")
        public Double userGender;
        @SerializedName("userLike")
        public double userLike;
        @SerializedName("userCollect")
        public Double userCollect;
        @SerializedName("resourceUrlV2")
        public String resourceUrlV2;
        @SerializedName("sort")
        public Double sort;


        /**
         * Stays 0 when the JSON omits count.
         */
        public int count;
        /**
         * Same type as the enclosing entry, so a tree of any depth deserializes recursively; null
         * at leaves that send no children key.
         */
        public List<DataResult> children;


    }
}
