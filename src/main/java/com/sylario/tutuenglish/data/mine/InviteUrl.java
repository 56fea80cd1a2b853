/*
 * Plain data holder for an invite record: a creation time string, a numeric id, an icon string and
 * the invite URL, each read and written through its own getter and setter.
 */
package com.sylario.tutuenglish.data.mine;

public class InviteUrl {

    private String createAt;
    /**
     * Boxed Long, so it stays null until set.
     */
    private Long id;
    private String inviteIcon;
    private String inviteUrl;

    public String getCreateAt() {
        return createAt;
    }

    public Long getId() {
        return id;
    }

    public String getInviteIcon() {
        return inviteIcon;
    }

    public String getInviteUrl() {
        return inviteUrl;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setInviteIcon(String inviteIcon) {
        this.inviteIcon = inviteIcon;
    }

    public void setInviteUrl(String inviteUrl) {
        this.inviteUrl = inviteUrl;
    }
}
