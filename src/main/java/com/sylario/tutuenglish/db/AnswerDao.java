/*
 * Moves Answer objects between Java and the ANSWER table for greenDAO. createTable defines
 * thirteen columns. bindValues writes an entity's fields into an insert or update statement, and
 * the readEntity methods rebuild an entity from a cursor row. Property ordinals, the column order
 * in createTable, the 1-based bind indexes and the 0-based cursor offsets all follow the same
 * sequence, so a column that is added or moved must change in all of them together. The
 * repeatScores list passes through repeatScoresCover as one text value in both directions.
 */
package com.sylario.tutuenglish.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sylario.tutuenglish.database.entity.Answer;
import com.sylario.tutuenglish.database.entity.RepeatScore;
import com.sylario.tutuenglish.util.RepeatScoreCover;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.List;

/**
 * Maps Answer to ANSWER, keyed by the autoincrement _id column. The repeatScores list is stored as
 * JSON text in the REPEAT_SCORES column.
 */
public class AnswerDao extends AbstractDao<Answer, Long> {

    public static final String TABLENAME = "ANSWER";
    /**
     * One converter instance serves both writing and reading the REPEAT_SCORES text. Whatever
     * convertToDatabaseValue produces must therefore be what convertToEntityProperty accepts.
     */
    private final RepeatScoreCover repeatScoresCover = new RepeatScoreCover();

    /**
     * Properties of entity Answer.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        public final static Property PracticeId = new Property(0, String.class, "practiceId", false, "PRACTICE_ID");
        public final static Property CustomsPassId = new Property(1, int.class, "customsPassId", false, "CUSTOMS_PASS_ID");
        public final static Property Position = new Property(2, long.class, "position", false, "POSITION");
        public final static Property Gold = new Property(3, int.class, "gold", false, "GOLD");
        public final static Property ReadTime = new Property(4, int.class, "readTime", false, "READ_TIME");
        public final static Property ListenTime = new Property(5, int.class, "listenTime", false, "LISTEN_TIME");
        public final static Property Follow = new Property(6, int.class, "follow", false, "FOLLOW");
        public final static Property Overall = new Property(7, int.class, "overall", false, "OVERALL");
        public final static Property Fluency = new Property(8, int.class, "fluency", false, "FLUENCY");
        public final static Property BeginTime = new Property(9, long.class, "beginTime", false, "BEGIN_TIME");
        public final static Property EndTime = new Property(10, long.class, "endTime", false, "END_TIME");
        public final static Property RepeatScores = new Property(11, String.class, "repeatScores", false, "REPEAT_SCORES");
        /**
         * The first argument is the ordinal. It equals the cursor offset in readEntity and is one
         * less than the bind index: Id is ordinal 12, read at offset + 12 and bound at index 13.
         */
        public final static Property Id = new Property(12, Long.class, "id", true, "_id");
    }


    public AnswerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing for an existing table. With false,
        // creating the table a second time fails in SQLite.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ANSWER\" (" +
                "\"PRACTICE_ID\" TEXT," + // 0: practiceId
                "\"CUSTOMS_PASS_ID\" INTEGER NOT NULL ," + // 1: customsPassId
                "\"POSITION\" INTEGER NOT NULL ," + // 2: position
                "\"GOLD\" INTEGER NOT NULL ," + // 3: gold
                "\"READ_TIME\" INTEGER NOT NULL ," + // 4: readTime
                "\"LISTEN_TIME\" INTEGER NOT NULL ," + // 5: listenTime
                "\"FOLLOW\" INTEGER NOT NULL ," + // 6: follow
                "\"OVERALL\" INTEGER NOT NULL ," + // 7: overall
                "\"FLUENCY\" INTEGER NOT NULL ," + // 8: fluency
                "\"BEGIN_TIME\" INTEGER NOT NULL ," + // 9: beginTime
                "\"END_TIME\" INTEGER NOT NULL ," + // 10: endTime
                "\"REPEAT_SCORES\" TEXT," + // 11: repeatScores
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT );"); // 12: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ANSWER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Answer entity) {
        // Clearing first matters because the statement is reused. A null practiceId, list or id is
        // simply not bound, and only the cleared slot makes it NULL instead of the previous
        // entity's value.
        stmt.clearBindings();
 
        String practiceId = entity.getPracticeId();
        if (practiceId != null) {
            stmt.bindString(1, practiceId);
        }
        stmt.bindLong(2, entity.getCustomsPassId());
        stmt.bindLong(3, entity.getPosition());
        stmt.bindLong(4, entity.getGold());
        stmt.bindLong(5, entity.getReadTime());
        stmt.bindLong(6, entity.getListenTime());
        stmt.bindLong(7, entity.getFollow());
        stmt.bindLong(8, entity.getOverall());
        stmt.bindLong(9, entity.getFluency());
        stmt.bindLong(10, entity.getBeginTime());
        stmt.bindLong(11, entity.getEndTime());
 
        // A null list leaves REPEAT_SCORES NULL, which readEntity turns back into null, not into
        // an empty list.
        List<RepeatScore> repeatScores = entity.getRepeatScores();
        if (repeatScores != null) {
            stmt.bindString(12, repeatScoresCover.convertToDatabaseValue(repeatScores));
        }
 
        // A null id is left unbound, so _id gets NULL and SQLite's AUTOINCREMENT picks the key.
        // updateKeyAfterInsert then copies that key into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(13, id);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Answer entity) {
        // greenDAO calls this overload or the SQLiteStatement one depending on the kind of
        // statement it holds. Both must therefore bind the same columns in the same order.
        stmt.clearBindings();
 
        String practiceId = entity.getPracticeId();
        if (practiceId != null) {
            stmt.bindString(1, practiceId);
        }
        stmt.bindLong(2, entity.getCustomsPassId());
        stmt.bindLong(3, entity.getPosition());
        stmt.bindLong(4, entity.getGold());
        stmt.bindLong(5, entity.getReadTime());
        stmt.bindLong(6, entity.getListenTime());
        stmt.bindLong(7, entity.getFollow());
        stmt.bindLong(8, entity.getOverall());
        stmt.bindLong(9, entity.getFluency());
        stmt.bindLong(10, entity.getBeginTime());
        stmt.bindLong(11, entity.getEndTime());
 
        List<RepeatScore> repeatScores = entity.getRepeatScores();
        if (repeatScores != null) {
            stmt.bindString(12, repeatScoresCover.convertToDatabaseValue(repeatScores));
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(13, id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the thirteenth column, so it is read at offset + 12. The offset lets the row
        // start after columns that belong to other tables in a query.
        return cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12);
    }

    /** @inheritdoc */
    @Override
    public Answer readEntity(Cursor cursor, int offset) {
        // The integer columns are NOT NULL in createTable, so they are read without a check. Only
        // PRACTICE_ID, REPEAT_SCORES and _id are tested with isNull.
        Answer entity = new Answer(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // practiceId
            cursor.getInt(offset + 1), // customsPassId
            cursor.getLong(offset + 2), // position
            cursor.getInt(offset + 3), // gold
            cursor.getInt(offset + 4), // readTime
            cursor.getInt(offset + 5), // listenTime
            cursor.getInt(offset + 6), // follow
            cursor.getInt(offset + 7), // overall
            cursor.getInt(offset + 8), // fluency
            cursor.getLong(offset + 9), // beginTime
            cursor.getLong(offset + 10), // endTime
            cursor.isNull(offset + 11) ? null : repeatScoresCover.convertToEntityProperty(cursor.getString(offset + 11)), // repeatScores
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12) // id
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Answer entity, int offset) {
        // Fills an existing entity in place, field by field, using the same offsets and null rules
        // as the constructor form above.
        entity.setPracticeId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCustomsPassId(cursor.getInt(offset + 1));
        entity.setPosition(cursor.getLong(offset + 2));
        entity.setGold(cursor.getInt(offset + 3));
        entity.setReadTime(cursor.getInt(offset + 4));
        entity.setListenTime(cursor.getInt(offset + 5));
        entity.setFollow(cursor.getInt(offset + 6));
        entity.setOverall(cursor.getInt(offset + 7));
        entity.setFluency(cursor.getInt(offset + 8));
        entity.setBeginTime(cursor.getLong(offset + 9));
        entity.setEndTime(cursor.getLong(offset + 10));
        entity.setRepeatScores(cursor.isNull(offset + 11) ? null : repeatScoresCover.convertToEntityProperty(cursor.getString(offset + 11)));
        entity.setId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Answer entity, long rowId) {
        // Writes the row id that SQLite assigned back into the entity and returns it as the key.
        // Because _id is INTEGER PRIMARY KEY, the row id is the _id value.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Answer entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Answer entity) {
        // Expects a non-null entity. An id of null means the entity has not been stored yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh existing rows of this table.
        return true;
    }
    
}
