/*
 * Request data for adding a pass record: the textbook, unit, part and session ids it belongs to,
 * plus the score reached.
 */
package com.sylario.tutuenglish.data.mine;

public class PassRecordAddReq {

    /**
     * The ids are boxed Long and stay null until set.
     */
    private Long partsId;
    /**
     * Primitive int, so an unset score is 0 and cannot be told apart from a real zero.
     */
    private int score;
    private Long sessionId;
    private Long textbookId;
    private Long unitsId;

    public Long getPartsId() {
        return partsId;
    }

    public int getScore() {
        return score;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public Long getTextbookId() {
        return textbookId;
    }

    public Long getUnitsId() {
        return unitsId;
    }

    public void setPartsId(Long partsId) {
        this.partsId = partsId;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public void setTextbookId(Long textbookId) {
        this.textbookId = textbookId;
    }

    public void setUnitsId(Long unitsId) {
        this.unitsId = unitsId;
    }
}
