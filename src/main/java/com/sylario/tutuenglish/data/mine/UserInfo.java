/*
 * Holds user profile data plus a token, read from JSON by Gson, which fills nickName from the
 * realName key. Most accessors pass fields through unchanged; getMobile, getNickName and
 * getHasSetPassword derive their results. getNickName also writes a fallback name into the field
 * the first time it finds it null, so later reads keep that name. Implementing Serializable lets
 * the whole object be written out with Java serialization.
 */
package com.sylario.tutuenglish.data.mine;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public
class UserInfo implements Serializable {

    private String  token;
    private String  mobile;
    private String  icon;// 头像
    private String  email;// 邮箱
    private Integer sex;// 性别

    /**
     * Gson maps the JSON key realName to this field both when reading and writing, so the getter
     * and setter named nickName carry realName.
     */
    @SerializedName("realName")
    private String  nickName;
    private Integer userLevel;
    private String  userLevelName;
    private Integer activityOpen;
    /**
     * Raw value from the data; getHasSetPassword turns it into a boolean.
     */
    private Integer hasSetPassword;

    private String bookVersionName;// 版本名称
    private Long   bookVersionId;// 版本id

    /**
     * Integer here, while UpdateUserInfoReq sends graded as Long.
     */
    private Integer graded;
    private Integer tutuNumber;// 图图号
    private String  wechatNumber;
    private String  createdAt;
    private String  birthday;
    private String  qqNumber;
    private String  exprieTime;
    private String  openStartTime;
    private Integer firstIn;
    /**
     * testLevel and userMoney are primitive int and read 0 when absent, unlike the boxed fields
     * around them, which read null.
     */
    private int     testLevel;
    private int     userMoney;

    private Long   textbookIdPractice;// 练习册当前年级对应id
    private String textbookIdPracticeName;// 练习册当前年级对应名称
    private Long   textbookIdCourse;// 课本当前年级对应id
    private Long   textbookIdAudio;// 音频当前年级对应id
    private String textbookIdAudioName;// 音频当前年级对应名称

    /**
     * Primitive boolean, false when absent.
     */
    private boolean mobileBind;

    public Integer getActivityOpen() { return activityOpen; }

    public String getBirthday() { return birthday; }

    public Long getBookVersionId() { return bookVersionId; }

    public String getBookVersionName() { return bookVersionName; }

    public String getCreatedAt() { return createdAt; }

    public String getEmail() { return email; }

    public String getExprieTime() { return exprieTime; }

    public Integer getFirstIn() { return firstIn; }

    public Integer getGraded() { return graded; }

    // 值为2表示未设置密码（设置后为1），屏幕据此提示设置密码
    public boolean getHasSetPassword() {
        // A null hasSetPassword (never set) gives false. Any value other than 2 gives false.
        return hasSetPassword != null && hasSetPassword == 2;
    }

    public String getIcon() { return icon; }

    /**
     * Maps a null mobile to an empty string, so callers can test isEmpty() without a null check;
     * setMobile still stores null as given.
     */
    public String getMobile() { return mobile == null ? "" : mobile; }

    public String getNickName() {
        // The fallback is stored in the field, so a later setTutuNumber does not change it; with
        // tutuNumber 12345 it becomes 图图_12345, and with tutuNumber null it becomes 图图_null.
        if (nickName == null) {
            nickName = "图图_" + tutuNumber;
        }
        // Returns at most the first 10 UTF-16 chars without changing the stored name: 图图_12345 has
        // 8 and is returned whole, while abcdefghijkl returns abcdefghij; an empty name returns
        // empty.
        return nickName.substring(0, Math.min(nickName.length(), 10));
    }

    public String getOpenStartTime() { return openStartTime; }

    public String getQqNumber() { return qqNumber; }

    public Integer getSex() { return sex; }

    public int getTestLevel() { return testLevel; }

    public Long getTextbookIdAudio() { return textbookIdAudio; }

    public String getTextbookIdAudioName() { return textbookIdAudioName; }

    public Long getTextbookIdCourse() { return textbookIdCourse; }

    public Long getTextbookIdPractice() { return textbookIdPractice; }

    public String getTextbookIdPracticeName() { return textbookIdPracticeName; }

    public String getToken() { return token; }

    public Integer getTutuNumber() { return tutuNumber; }

    public Integer getUserLevel() { return userLevel; }

    public String getUserLevelName() { return userLevelName; }

    public int getUserMoney() { return userMoney; }

    public String getWechatNumber() { return wechatNumber; }

    public boolean isMobileBind() { return mobileBind; }

    public void setActivityOpen(Integer activityOpen) { this.activityOpen = activityOpen; }

    public void setBirthday(String birthday) { this.birthday = birthday; }

    public void setBookVersionId(Long bookVersionId) { this.bookVersionId = bookVersionId; }

    public void setBookVersionName(String bookVersionName) { this.bookVersionName = bookVersionName; }

    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }

    public void setEmail(String email) { this.email = email; }

    public void setExprieTime(String exprieTime) { this.exprieTime = exprieTime; }

    public void setFirstIn(Integer firstIn) { this.firstIn = firstIn; }

    public void setGraded(Integer graded) { this.graded = graded; }

    public void setHasSetPassword(Integer hasSetPassword) { this.hasSetPassword = hasSetPassword; }

    public void setIcon(String icon) { this.icon = icon; }

    public void setMobile(String mobile) { this.mobile = mobile; }

    public void setMobileBind(boolean mobileBind) { this.mobileBind = mobileBind; }

    /**
     * Setting null here makes the next getNickName rebuild the fallback from the current
     * tutuNumber.
     */
    public void setNickName(String nickName) { this.nickName = nickName; }

    public void setOpenStartTime(String openStartTime) { this.openStartTime = openStartTime; }

    public void setQqNumber(String qqNumber) { this.qqNumber = qqNumber; }

    public void setSex(Integer sex) { this.sex = sex; }

    public void setTestLevel(int testLevel) { this.testLevel = testLevel; }

    public void setTextbookIdAudio(Long textbookIdAudio) { this.textbookIdAudio = textbookIdAudio; }

    public void setTextbookIdAudioName(String textbookIdAudioName) { this.textbookIdAudioName = textbookIdAudioName; }

    public void setTextbookIdCourse(Long textbookIdCourse) { this.textbookIdCourse = textbookIdCourse; }

    public void setTextbookIdPractice(Long textbookIdPractice) { this.textbookIdPractice = textbookIdPractice; }

    public void setTextbookIdPracticeName(String textbookIdPracticeName) { this.textbookIdPracticeName = textbookIdPracticeName; }

    /**
     * Stored as given; nothing in this class checks or clears it.
     */
    public void setToken(String token) { this.token = token; }

    /**
     * Only affects the nickname fallback while nickName is still null.
     */
    public void setTutuNumber(Integer tutuNumber) { this.tutuNumber = tutuNumber; }

    public void setUserLevel(Integer userLevel) { this.userLevel = userLevel; }

    public void setUserLevelName(String userLevelName) { this.userLevelName = userLevelName; }

    public void setUserMoney(int userMoney) { this.userMoney = userMoney; }

    public void setWechatNumber(String wechatNumber) { this.wechatNumber = wechatNumber; }
}
