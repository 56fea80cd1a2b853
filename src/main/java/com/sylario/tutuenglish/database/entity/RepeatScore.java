/*
 * Holds one scored attempt: two string ids, an integer score, an audio URL, a row key and a link
 * to the Answer it belongs to. The four-argument constructor is for a fresh attempt and leaves
 * both the key and the Answer null. The six-argument one sets every field.
 */
package com.sylario.tutuenglish.database.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One scored recording of a subject, stored in REPEAT_SCORE and sent to the server as JSON
 * (subjectOneId, dialogueId, score, audioUrl, answer).
 */
@Entity
public class RepeatScore {
    private String subjectOneId;
    private String dialogueId;
    /**
     * Primitive int, so an unset score reads as 0 rather than null.
     */
    private int score;
    private String audioUrl;
    @Id
    private Long id;
    /**
     * Points at the owning Answer. Answer in turn stores a List of RepeatScore, so the two types
     * refer to each other.
     */
    private Answer answer;

    public RepeatScore(String subjectOneId, String dialogueId, int score, String audioUrl, Long id,
            Answer answer) {
        this.subjectOneId = subjectOneId;
        this.dialogueId = dialogueId;
        this.score = score;
        this.audioUrl = audioUrl;
        this.id = id;
        this.answer = answer;
    }

    /**
     * Leaves id and answer null until they are set.
     */
    public RepeatScore(String subjectOneId, String dialogueId, int score, String audioUrl) {
        this(subjectOneId, dialogueId, score, audioUrl, null, null);
    }

    public RepeatScore() {
    }

    public String getSubjectOneId() {
        return this.subjectOneId;
    }

    public void setSubjectOneId(String subjectOneId) {
        this.subjectOneId = subjectOneId;
    }

    public String getDialogueId() {
        return this.dialogueId;
    }

    public void setDialogueId(String dialogueId) {
        this.dialogueId = dialogueId;
    }

    public int getScore() {
        return this.score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getAudioUrl() {
        return this.audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Answer getAnswer() {
        return this.answer;
    }

    public void setAnswer(Answer answer) {
        this.answer = answer;
    }
}
