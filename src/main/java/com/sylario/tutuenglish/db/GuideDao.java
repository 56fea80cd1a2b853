/*
 * Moves Guide objects between Java and the three-column GUIDE table, which holds two required
 * integers and the _id key. bindValues writes an entity into a statement at bind indexes 1 to 3,
 * and readEntity reads the same columns from cursor offsets 0 to 2. A null id on insert is filled
 * in afterwards by updateKeyAfterInsert.
 */
package com.sylario.tutuenglish.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sylario.tutuenglish.database.entity.Guide;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps Guide to GUIDE, keyed by the autoincrement _id column.
 */
public class GuideDao extends AbstractDao<Guide, Long> {

    public static final String TABLENAME = "GUIDE";

    /**
     * Properties of entity Guide.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        public final static Property CustomsPassId = new Property(0, int.class, "customsPassId", false, "CUSTOMS_PASS_ID");
        public final static Property PartId = new Property(1, int.class, "partId", false, "PART_ID");
        /**
         * Ordinal 2 matches cursor offset + 2 and bind index 3.
         */
        public final static Property Id = new Property(2, Long.class, "id", true, "_id");
    }


    public GuideDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GUIDE\" (" +
                "\"CUSTOMS_PASS_ID\" INTEGER NOT NULL ," + // 0: customsPassId
                "\"PART_ID\" INTEGER NOT NULL ," + // 1: partId
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT );"); // 2: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GUIDE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Guide entity) {
        // Clearing first makes an unbound id NULL in a reused statement, so SQLite assigns a new
        // key rather than keeping the last entity's id.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getCustomsPassId());
        stmt.bindLong(2, entity.getPartId());
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(3, id);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Guide entity) {
        // Must bind the same values as the SQLiteStatement overload, because greenDAO chooses
        // between the two by statement type.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getCustomsPassId());
        stmt.bindLong(2, entity.getPartId());
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(3, id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2);
    }

    /** @inheritdoc */
    @Override
    public Guide readEntity(Cursor cursor, int offset) {
        // customsPassId and partId are NOT NULL columns, so only the id is checked for null.
        Guide entity = new Guide(
            cursor.getInt(offset + 0), // customsPassId
            cursor.getInt(offset + 1), // partId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // id
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Guide entity, int offset) {
        // Refills an existing Guide in place, using the same offsets as the constructor form.
        entity.setCustomsPassId(cursor.getInt(offset + 0));
        entity.setPartId(cursor.getInt(offset + 1));
        entity.setId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Guide entity, long rowId) {
        // The row id SQLite returns after an insert is the _id value, because _id is INTEGER
        // PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Guide entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Guide entity) {
        // Expects a non-null entity, unlike getKey, which returns null for a null entity.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update and refresh calls on existing rows.
        return true;
    }
    
}
