/*
 * Carries the account, password, user type and verification code needed to create an account, with
 * a toString that prints most of its fields.
 */
package com.sylario.tutuenglish.data.mine;

/**
 * 注册用的实体类
 */

public class RegisterReq {

    private String loginAccount;
    private String password;
    /**
     * Primitive int, defaulting to 0 when not set.
     */
    private int userType;
    private String verificationCode;

    public String getLoginAccount() {
        return loginAccount;
    }

    public String getPassword() {
        return password;
    }

    public int getUserType() {
        return userType;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    @Override
    public String toString() {
        // Lists loginAccount, password and verificationCode as given, each quoted, and leaves out
        // userType; a null field prints as null inside the quotes, e.g. password='null'.
        return "RegisterReq{" +
                "loginAccount='" + loginAccount + '\'' +
                ", password='" + password + '\'' +
                ", verificationCode='" + verificationCode + '\'' +
                '}';
    }
}
