package com.dortato.generatedcomics.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AssetManage implements Serializable {

    /**
     * id : 1001
     * userId : 123456
     * mid : M12345678
     * taskId : T202401010001
     * category : 1
     * materialCate : 音频
     * name : 光之使者
     * gender : 女
     * age : 18岁左右
     * height : 165cm
     * bodyType : 清冷英武
     * identity : 太子
     * liveEra : 古代
     * region : 中式古风
     * appearance : 白色战甲，银色长发，面容清冷
     * personality : 冷静，可靠
     * productId : P888
     * appId : APP100
     * imageUrl : https://example.com/8.png
     * advantage : 反应敏捷，体能出众
     * defect : 不善言辞
     * roleDesc : 冷酷的语气
     * roleType : ROLE_TYPE_XXX
     * status : 1
     * tags : 光之使者
     * errorMessage :
     */

    public String id;
    public String userId;
    public String mid;
    public String taskId;
    public String category;
    public String materialCate;
    public String name;
    public String gender;
    public String age;
    public String height;
    public String bodyType;
    public String identity;
    public String liveEra;
    public String region;
    public String appearance;
    /**
     * Fields typed Object take any JSON shape: numbers arrive as Double, objects as maps, arrays
     * as lists.
     */
    public Object personality;
    public String productId;
    public Object appId;
    /**
     * Also read from "resourceUrl"; if both keys appear, the last one wins.
     */
    @SerializedName(value = "imageUrl", alternate = {"resourceUrl"})
    public String imageUrl;
    public Object advantage;
    public Object defect;
    public String roleDesc;
    public String roleType;
    /**
     * An absent status reads as 0.
     */
    public int status;
    public String tags;
    public Object errorMessage;


}
