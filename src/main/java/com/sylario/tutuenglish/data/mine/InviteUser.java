/*
 * Plain data holder for one invited user: icon, invite date and nickname strings plus an integer
 * count read through getToTutuNumber.
 */
package com.sylario.tutuenglish.data.mine;

public class InviteUser {

    private String icon;
    private String inviteDate;
    private String nickName;
    /**
     * Primitive int, so it reads 0 when never set rather than null.
     */
    private int toTutuNumber;

    public String getIcon() {
        return icon;
    }

    public String getInviteDate() {
        return inviteDate;
    }

    public String getNickName() {
        return nickName;
    }

    public int getToTutuNumber() {
        return toTutuNumber;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setInviteDate(String inviteDate) {
        this.inviteDate = inviteDate;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setToTutuNumber(int toTutuNumber) {
        this.toTutuNumber = toTutuNumber;
    }
}
