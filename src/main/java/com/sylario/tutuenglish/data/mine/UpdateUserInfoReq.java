/*
 * Request data for editing profile fields: birthday, email, graded, icon, QQ and WeChat numbers,
 * real name and sex; every field is a reference type, so any field not set stays null.
 */
package com.sylario.tutuenglish.data.mine;

public class UpdateUserInfoReq {

    private String  birthday;
    private String  email;
    /**
     * Held as Long here while UserInfo keeps graded as Integer, so copying between them needs a
     * conversion such as intValue() or longValue().
     */
    private Long    graded;
    private String  icon;
    private String  qqNumber;
    private String  realName;
    private Integer sex;
    private String  wechatNumber;

    public String getBirthday() { return birthday; }

    public String getEmail() { return email; }

    public Long getGraded() { return graded; }

    public String getIcon() { return icon; }

    public String getQqNumber() { return qqNumber; }

    public String getRealName() { return realName; }

    public Integer getSex() { return sex; }

    public String getWechatNumber() { return wechatNumber; }

    public void setBirthday(String birthday) { this.birthday = birthday; }

    public void setEmail(String email) { this.email = email; }

    public void setGraded(Long graded) { this.graded = graded; }

    public void setIcon(String icon) { this.icon = icon; }

    public void setQqNumber(String qqNumber) { this.qqNumber = qqNumber; }

    public void setRealName(String realName) { this.realName = realName; }

    public void setSex(Integer sex) { this.sex = sex; }

    public void setWechatNumber(String wechatNumber) { this.wechatNumber = wechatNumber; }
}
