/*
 * Holds the WeChat payment parameters that Gson reads from the byChargeSetToWx reply. It has
 * getters only, so Gson fills the fields by reflection.
 */
package com.alsania.imshow.utils;

import com.google.gson.annotations.SerializedName;

/**
 * byChargeSetToWx 返回的微信支付参数
 */
public class WxPayBean {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String nonceStr;
    private String timeStamp;
    /**
     * The JSON key is "package", which is a Java keyword, so the field has a different name and
     * this annotation maps it.
     */
    @SerializedName("package")
    private String packageX;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getSign() {
        return sign;
    }
}
