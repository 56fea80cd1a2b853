/*
 * Request data for a login through an outside account: profile icon and nickname, a sex value, the
 * outside id and a numeric type, all set by the constructor.
 */
package com.sylario.tutuenglish.data.mine;

public class ThirdLoginReq {

    public ThirdLoginReq(String icon, String nickName, Integer sex, String thirdId, Integer thirdType) {
        this.icon      = icon;
        this.nickName  = nickName;
        this.sex       = sex;
        this.thirdId   = thirdId;
        this.thirdType = thirdType;
    }

    /**
     * icon : http://......jpg
     * nickName : 微信昵称
     * sex : Integer
     * thirdId : String
     * thirdType : Integer
     */

    private String  icon;
    private String  nickName;
    private Integer sex;
    private String  thirdId;
    private Integer thirdType;

    public String getIcon() { return icon; }

    public String getNickName() { return nickName; }

    /**
     * Unboxes the stored Integer, so a sex passed to the constructor as null throws
     * NullPointerException when read.
     */
    public int getSex() { return sex; }

    public String getThirdId() { return thirdId; }

    /**
     * Same unboxing as getSex: a null thirdType throws NullPointerException here.
     */
    public int getThirdType() { return thirdType; }

    public void setIcon(String icon) { this.icon = icon; }

    public void setNickName(String nickname) { this.nickName = nickname; }

    /**
     * Takes int and boxes it, so the setters for sex and thirdType can never store null; only the
     * constructor can.
     */
    public void setSex(int sex) { this.sex = sex; }

    public void setThirdId(String openId) { this.thirdId = openId; }

    public void setThirdType(int loginPlatform) { this.thirdType = loginPlatform; }
}
