/*
 * Maps PartInfo objects to and from the PART_INFO SQLite table through greenDAO's AbstractDao,
 * which calls these methods when it inserts, updates and loads rows. createTable and dropTable
 * manage the schema. bindValues writes the four nullable Long fields to statement parameters 1 to
 * 4. readEntity and readKey read those fields back from a cursor starting at a given offset. The
 * key is the _id column, which updateKeyAfterInsert copies into the entity once SQLite assigns it,
 * so one column order has to hold in the table definition, the bind indexes and the cursor
 * offsets.
 */
package com.sylario.tutuenglish.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sylario.tutuenglish.database.entity.PartInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class PartInfoDao extends AbstractDao<PartInfo, Long> {

    /**
     * Must match the quoted table name that createTable and dropTable write into their SQL
     * themselves.
     */
    public static final String TABLENAME = "PART_INFO";

    /**
     * Properties of entity PartInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * Each ordinal is the column's position in createTable and the cursor offset used in
         * readEntity() and readKey(). Reordering here means changing all three together.
         */
        public final static Property TextbookId = new Property(0, Long.class, "textbookId", false, "TEXTBOOK_ID");
        public final static Property UnitId = new Property(1, Long.class, "unitId", false, "UNIT_ID");
        public final static Property PartId = new Property(2, Long.class, "partId", false, "PART_ID");
        public final static Property Id = new Property(3, Long.class, "id", true, "_id");
    }


    public PartInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing. AUTOINCREMENT on _id keeps
        // SQLite from reusing the ids of deleted rows.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PART_INFO\" (" +
                "\"TEXTBOOK_ID\" INTEGER," + // 0: textbookId
                "\"UNIT_ID\" INTEGER," + // 1: unitId
                "\"PART_ID\" INTEGER," + // 2: partId
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT );"); // 3: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PART_INFO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PartInfo entity) {
        // Clearing first matters when the statement is reused. A null field then leaves its
        // parameter as SQL NULL instead of keeping the value bound for the previous entity.
        stmt.clearBindings();
 
        Long textbookId = entity.getTextbookId();
        if (textbookId != null) {
            stmt.bindLong(1, textbookId);
        }
 
        Long unitId = entity.getUnitId();
        if (unitId != null) {
            stmt.bindLong(2, unitId);
        }
 
        Long partId = entity.getPartId();
        if (partId != null) {
            stmt.bindLong(3, partId);
        }
 
        // A null id leaves parameter 4 as NULL, so on insert SQLite picks the next rowid.
        // updateKeyAfterInsert then writes that rowid back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(4, id);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, PartInfo entity) {
        // Same mapping as the SQLiteStatement overload, but for greenDAO's Database abstraction. A
        // column change must be made in both.
        stmt.clearBindings();
 
        Long textbookId = entity.getTextbookId();
        if (textbookId != null) {
            stmt.bindLong(1, textbookId);
        }
 
        Long unitId = entity.getUnitId();
        if (unitId != null) {
            stmt.bindLong(2, unitId);
        }
 
        Long partId = entity.getPartId();
        if (partId != null) {
            stmt.bindLong(3, partId);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(4, id);
        }
    }

    @Override
    public Long getKey(PartInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public PartInfo readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull so that SQL NULL becomes a null Long rather than the
        // 0 that getLong would return. With offset 0, id comes from column 3.
        PartInfo entity = new PartInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // textbookId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // unitId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // partId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // id
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(PartInfo entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, the rowId returned by the insert is the _id value.
        // Storing it lets later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3);
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PartInfo entity, int offset) {
        // Refresh variant: overwrites every field of an existing instance, the id included,
        // instead of building a new one.
        entity.setTextbookId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUnitId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPartId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    @Override
    public boolean hasKey(PartInfo entity) {
        // A null id marks an entity that has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
