package com.dortato.generatedcomics.data;

/**
 * id:主键（必传）
 * platformId:平台 ID（必传）
 * productId:产品 ID（必传）
 * userId:用户 ID（必传）
 * pcrId:主键（必传）
 * userLike:是否是喜欢，0为喜欢，1为不喜欢
 * userCollect:是否是收藏，0为不收藏，1为收藏
 * createdAt:创建时间（必传）
 * updatedAt:更新时间（必传）
 */
public class ResourceLike {
    /**
     * userLike and userCollect use opposite encodings: 0 means like, but 1 means collect.
     */
    public String id;
    public int platformId;
    //产品编码
    public String productId;
    public String userId;
    public String pcrId;
    //是否是喜欢，0为喜欢，1为不喜欢
    public int userLike;
    //是否是收藏，0为不收藏，1为收藏
    public int userCollect;

    public String createdAt;
    public String updatedAt;

}
