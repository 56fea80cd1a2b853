/*
 * Request data pairing a mobile number with a numeric code and a type; the constructor fills all
 * three, and the setters can replace them later.
 */
package com.sylario.tutuenglish.data.mine;

public class SmsCheckReq {


    public SmsCheckReq(Integer code, String mobile, Integer type) {
        this.code   = code;
        this.mobile = mobile;
        this.type   = type;
    }

    /**
     * Boxed, so null may be passed in for code and type.
     */
    private Integer code;
    private String  mobile;
    private Integer type;

    public Integer getCode() { return code; }

    public String getMobile() { return mobile; }

    public Integer getType() { return type; }

    public void setCode(Integer code) { this.code = code; }

    public void setMobile(String mobile) { this.mobile = mobile; }

    public void setType(Integer type) { this.type = type; }
}
