/*
 * One answer row for greenDAO. It holds the practice and customs pass ids, a position, gold, read,
 * listen and follow values, overall and fluency scores, begin and end times, and a list of repeat
 * scores. The full constructor sets every column, including the id and the converted list. The
 * seven-argument constructor leaves overall, fluency and both times at 0, the list empty and the
 * id null, so greenDAO assigns the id when the answer is inserted.
 */
package com.sylario.tutuenglish.database.entity;

import com.sylario.tutuenglish.util.RepeatScoreCover;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to one subject of a practice (practiceId is the part id), stored in ANSWER; its
 * repeatScores are stored as JSON text in the REPEAT_SCORES column.
 */
@Entity
public class Answer {
    private String practiceId;
    private int customsPassId;
    private long position;
    private int gold;
    private int readTime;
    private int listenTime;
    private int follow;
    private int overall;
    private int fluency;
    private long beginTime;
    private long endTime;
    /**
     * Starts as an empty list, which the seven-argument and no-argument constructors keep; the
     * full constructor and setRepeatScores store whatever list they are given, null included.
     */
    @Convert(converter = RepeatScoreCover.class, columnType = String.class)
    private List<RepeatScore> repeatScores = new ArrayList<>();
    /**
     * A null id lets greenDAO give the row the next autoincrement value on insert.
     */
    @Id(autoincrement = true)
    private Long id;

    public Answer(String practiceId, int customsPassId, long position, int gold, int readTime,
            int listenTime, int follow, int overall, int fluency, long beginTime, long endTime,
            List<RepeatScore> repeatScores, Long id) {
        this.practiceId = practiceId;
        this.customsPassId = customsPassId;
        this.position = position;
        this.gold = gold;
        this.readTime = readTime;
        this.listenTime = listenTime;
        this.follow = follow;
        this.overall = overall;
        this.fluency = fluency;
        this.beginTime = beginTime;
        this.endTime = endTime;
        // Keeps the caller's list itself, not a copy, so later changes to that list show in this
        // answer.
        this.repeatScores = repeatScores;
        this.id = id;
    }

    public Answer(String practiceId, int customsPassId, long position, int gold, int readTime,
            int listenTime, int follow) {
        this.practiceId = practiceId;
        this.customsPassId = customsPassId;
        this.position = position;
        this.gold = gold;
        this.readTime = readTime;
        this.listenTime = listenTime;
        // overall, fluency, beginTime and endTime stay 0 here, and id stays null.
        this.follow = follow;
    }

    /**
     * Leaves every number at 0, practiceId and id null, and repeatScores as an empty list.
     */
    public Answer() {
    }

    public String getPracticeId() {
        return this.practiceId;
    }

    public void setPracticeId(String practiceId) {
        this.practiceId = practiceId;
    }

    public int getCustomsPassId() {
        return this.customsPassId;
    }

    public void setCustomsPassId(int customsPassId) {
        this.customsPassId = customsPassId;
    }

    public long getPosition() {
        return this.position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public int getGold() {
        return this.gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public int getReadTime() {
        return this.readTime;
    }

    public void setReadTime(int readTime) {
        this.readTime = readTime;
    }

    public int getListenTime() {
        return this.listenTime;
    }

    public void setListenTime(int listenTime) {
        this.listenTime = listenTime;
    }

    public int getFollow() {
        return this.follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public int getOverall() {
        return this.overall;
    }

    public void setOverall(int overall) {
        this.overall = overall;
    }

    public int getFluency() {
        return this.fluency;
    }

    public void setFluency(int fluency) {
        this.fluency = fluency;
    }

    public long getBeginTime() {
        return this.beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this answer's scores.
     */
    public List<RepeatScore> getRepeatScores() {
        return this.repeatScores;
    }

    public void setRepeatScores(List<RepeatScore> repeatScores) {
        this.repeatScores = repeatScores;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
