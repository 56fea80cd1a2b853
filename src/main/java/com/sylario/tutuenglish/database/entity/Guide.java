/*
 * Stores a customs pass id and a part id as a greenDAO row with its own autoincrement id. The
 * two-argument constructor passes a null id to the full one, so an inserted Guide gets the next
 * row id. No unique rule is declared on the pair, so the same customs pass and part can be stored
 * more than once.
 */
package com.sylario.tutuenglish.database.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One row per part whose guide was shown within a customs pass, stored in GUIDE.
 */
@Entity
public class Guide {
    private int customsPassId;
    private int partId;
    @Id(autoincrement = true)
    private Long id;

    public Guide(int customsPassId, int partId, Long id) {
        this.customsPassId = customsPassId;
        this.partId = partId;
        this.id = id;
    }

    public Guide(int customsPassId, int partId) {
        this(customsPassId, partId, null);
    }

    /**
     * Leaves both ids at 0 and the row id null.
     */
    public Guide() {
    }

    public int getCustomsPassId() {
        return this.customsPassId;
    }

    public void setCustomsPassId(int customsPassId) {
        this.customsPassId = customsPassId;
    }

    public int getPartId() {
        return this.partId;
    }

    public void setPartId(int partId) {
        this.partId = partId;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
