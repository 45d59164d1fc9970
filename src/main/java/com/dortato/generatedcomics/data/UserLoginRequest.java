package com.dortato.generatedcomics.data;

/**
 * Body of user/login. platform: 0 SMS, 2 WeChat, 3 Alipay; loginType: 2 by SMS code, 0 by a
 * third-party auth code (appCode). Unset fields are left out of the JSON.
 */
public class UserLoginRequest {
    public Integer platform;
    public Integer loginType;
    public String mobile;
    public Integer msgCodeType;
    public String code;
    public String appCode;
    public String productId;
}
