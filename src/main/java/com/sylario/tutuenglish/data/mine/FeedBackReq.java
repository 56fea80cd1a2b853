/*
 * Holds feedback content and a second string; the constructor's mobile argument, getMobile and
 * setMobile all read or write the field named icon.
 */
package com.sylario.tutuenglish.data.mine;

public class FeedBackReq {

    private String content;
    private String icon;

    public FeedBackReq(String content, String mobile) {
        this.content = content;
        this.icon = mobile;
    }

    public String getContent() {
        return content;
    }

    public String getMobile() {
        return icon;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMobile(String icon) {
        this.icon = icon;
    }
}
