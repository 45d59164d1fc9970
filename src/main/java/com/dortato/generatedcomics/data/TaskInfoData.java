/*
 * Gson model for one task's details. Fields typed Object take whatever JSON value arrives: a
 * string, a Double, a map or a list.
 */
package com.dortato.generatedcomics.data;

/**
 * 任务详情的数据
 */
public class TaskInfoData {


    /**
     * id : 1
     * productId : 12
     * taskId : AAA
     * outTaskId : AAA
     * type : 2
     * createdAt : 1721119512445
     * updatedAt : 1721119512445
     * deleted : 0
     * status : 0
     * text : AAA
     * voiceType : AAA
     * imageMessage : AAA
     * pricingVersion : AAA
     * backgroundMusic : AAA
     * roleUrls : AAA
     * speedRatio : 112.0
     * appId : 112AAA
     * tableName : AAA
     */

    public String id;
    public String productId;
    public String taskId;
    public String outTaskId;
    public int type;
    /**
     * Declared String though the sample time is numeric; Gson reads 1721119512445 into the text
     * "1721119512445".
     */
    public String createdAt;
    public String updatedAt;
    public int deleted;
    /**
     * An absent key here leaves 0, the same as a sent 0.
     */
    public int status;
    public String text;
    public String voiceType;
    public String imageMessage;

    public String releaseSquare;
    public String resourcePreviewUrl;

    public Object pricingVersion;
    public String backgroundMusic;
    public Object roleUrls;
    /**
     * A number such as 112.0 parses directly; an absent key gives 0.0.
     */
    public double speedRatio;
    public String appId;
    public String tableName;

    public String title;

    public String size;
    public Object resolution;
    public double bgmVolume;
    /**
     * A JSON 12 arrives as Double 12.0, not Integer, under default Gson settings.
     */
    public Object num;
    public Object productName;
    public Object style;
    public Object packageName;

    public Object nickName;
    public Object userName;
    public String userId;

    public Object strength;

    public Object durations;

    public Object baiduVideoMessage;

    public Object baiduImageMessage;
    public Object baiduImageMessageV1;
    public Object baiduImageMessageV2;

}
