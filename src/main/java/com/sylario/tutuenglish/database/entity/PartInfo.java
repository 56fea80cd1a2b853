/*
 * Holds one textbook position as three nullable ids plus a row key. The shorter constructors and
 * the setters fill it in steps and leave any unset field null.
 */
package com.sylario.tutuenglish.database.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * The last studied unit and part of a textbook, stored in PART_INFO and also read from server
 * JSON (textbookId, unitId, partId).
 */
@Entity
public class PartInfo {
    private Long textbookId;
    private Long unitId;
    private Long partId;
    /**
     * Boxed Long so that a new record can carry null. With autoincrement, a null id on insert lets
     * SQLite choose the key.
     */
    @Id(autoincrement = true)
    private Long id;

    public PartInfo(Long textbookId, Long unitId, Long partId, Long id) {
        this.textbookId = textbookId;
        this.unitId = unitId;
        this.partId = partId;
        this.id = id;
    }

    /**
     * Leaves id null, for a record that has not been inserted yet.
     */
    public PartInfo(Long textbookId, Long unitId, Long partId) {
        this(textbookId, unitId, partId, null);
    }

    public PartInfo() {
    }

    public Long getTextbookId() {
        return this.textbookId;
    }

    public void setTextbookId(Long textbookId) {
        this.textbookId = textbookId;
    }

    public Long getUnitId() {
        return this.unitId;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }

    public Long getPartId() {
        return this.partId;
    }

    public void setPartId(Long partId) {
        this.partId = partId;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
