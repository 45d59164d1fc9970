package com.dortato.generatedcomics.data;

public class WorkListData {


    /**
     * id : 1394024127724728322
     * productId : AD004
     * taskId : COCOJD20250602035455TT2Q-18
     * outTaskId : COCOJD20250602035455TT2Q-18
     * userId : 00000000-0000-0000-0000-000000000000
     * appId : cell
     * createdAt : 2025-06-02T03:55:20.000+08:00
     * updatedAt : 2025-06-02T03:55:20.000+08:00
     * status : 1
     * type : 2
     * text :
     * size : 1080
     * style : 3
     * imageMessage : https://media.example/video/sample.mp4
     * voiceType : 下饭IP
     * pricingVersion : cocoapp-adsr0.0.1_0521
     * releaseSquare : 1
     * backgroundMusic :
     * roleUrls :
     * speedRatio : 1.1
     * bgmVolume : 0.3
     * deleted : 0
     * tableName :
     */

    public String id;
    public String productId;
    public String taskId;
    public String outTaskId;
    public String userId;
    public String appId;
    /**
     * The sample uses ISO text with an offset, e.g. 2025-06-02T03:55:20.000+08:00; parse it with
     * the offset.
     */
    public String createdAt;
    public String updatedAt;
    /**
     * Unlike TaskInfoData, status, type and deleted are doubles here, so 1 reads as 1.0.
     */
    public double status;
    public double type;
    public String text;
    /**
     * size and style are strings such as "1080" and "3"; parse them before comparing as numbers.
     */
    public String size;
    public String style;
    public String imageMessage;
    public String voiceType;
    public String pricingVersion;
    public String releaseSquare;
    public String resourcePreviewUrl;
    public String backgroundMusic;
    public String roleUrls;
    public double speedRatio;
    public double bgmVolume;
    public double deleted;
    public String tableName;

    public String title;
}
