/*
 * Persists RepeatScore objects in the REPEAT_SCORE table through greenDAO's AbstractDao. Four
 * plain columns map directly to entity fields. The Answer object is stored as JSON text in the
 * ANSWER column, converted by the shared answerCover on every bind and read. Score is a primitive
 * int, so it is always bound and read without a null check, matching its NOT NULL column; every
 * other column is nullable. The column order must agree across createTable, the bind indexes
 * (ordinal + 1, so answer binds at 6) and the cursor offsets (id at 4, answer at 5).
 */
package com.sylario.tutuenglish.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sylario.tutuenglish.database.entity.Answer;
import com.sylario.tutuenglish.database.entity.RepeatScore;
import com.sylario.tutuenglish.util.AnswerCover;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class RepeatScoreDao extends AbstractDao<RepeatScore, Long> {

    public static final String TABLENAME = "REPEAT_SCORE";
    /**
     * One converter is used by both bindValues overloads and both readEntity variants. Whatever
     * JSON answerToJson writes, jsonToAnswer must be able to read back.
     */
    private final AnswerCover answerCover= new AnswerCover();
    /**
     * Properties of entity RepeatScore.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * Ordinals give the column position and cursor offset. The bind index is ordinal + 1, so
         * Answer with ordinal 5 is bound at parameter 6.
         */
        public final static Property SubjectOneId = new Property(0, String.class, "subjectOneId", false, "SUBJECT_ONE_ID");
        public final static Property DialogueId = new Property(1, String.class, "dialogueId", false, "DIALOGUE_ID");
        public final static Property Score = new Property(2, int.class, "score", false, "SCORE");
        public final static Property AudioUrl = new Property(3, String.class, "audioUrl", false, "AUDIO_URL");
        public final static Property Id = new Property(4, Long.class, "id", true, "_id");
        public final static Property Answer = new Property(5, String.class, "answer", false, "ANSWER");
    }


    public RepeatScoreDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Unlike PART_INFO, _id here lacks AUTOINCREMENT. SQLite may therefore hand a deleted
        // row's id, when it was the highest, to a later insert.
        db.execSQL("CREATE TABLE " + constraint + "\"REPEAT_SCORE\" (" +
                "\"SUBJECT_ONE_ID\" TEXT," + // 0: subjectOneId
                "\"DIALOGUE_ID\" TEXT," + // 1: dialogueId
                "\"SCORE\" INTEGER NOT NULL ," + // 2: score
                "\"AUDIO_URL\" TEXT," + // 3: audioUrl
                "\"_id\" INTEGER PRIMARY KEY ," + // 4: id
                "\"ANSWER\" TEXT);"); // 5: answer
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REPEAT_SCORE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RepeatScore entity) {
        // Clearing prevents values bound for a previous entity from surviving where this entity
        // has null fields.
        stmt.clearBindings();
 
        String subjectOneId = entity.getSubjectOneId();
        if (subjectOneId != null) {
            stmt.bindString(1, subjectOneId);
        }
 
        String dialogueId = entity.getDialogueId();
        if (dialogueId != null) {
            stmt.bindString(2, dialogueId);
        }
        // Bound unconditionally because an int cannot be null, which keeps the NOT NULL constraint
        // on SCORE satisfied.
        stmt.bindLong(3, entity.getScore());
 
        String audioUrl = entity.getAudioUrl();
        if (audioUrl != null) {
            stmt.bindString(4, audioUrl);
        }
 
        // A null id leaves parameter 5 NULL, so SQLite assigns a rowid that updateKeyAfterInsert
        // copies back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(5, id);
        }
 
        Answer answer = entity.getAnswer();
        if (answer != null) {
            // Only a non-null Answer is serialized. A null Answer leaves ANSWER as NULL, and
            // readEntity() reads that back as null without calling the converter.
            stmt.bindString(6, answerCover.answerToJson(answer));
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, RepeatScore entity) {
        // Mirrors the SQLiteStatement overload, including the JSON conversion of answer. The two
        // must stay in step.
        stmt.clearBindings();
 
        String subjectOneId = entity.getSubjectOneId();
        if (subjectOneId != null) {
            stmt.bindString(1, subjectOneId);
        }
 
        String dialogueId = entity.getDialogueId();
        if (dialogueId != null) {
            stmt.bindString(2, dialogueId);
        }
        stmt.bindLong(3, entity.getScore());
 
        String audioUrl = entity.getAudioUrl();
        if (audioUrl != null) {
            stmt.bindString(4, audioUrl);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(5, id);
        }
 
        Answer answer = entity.getAnswer();
        if (answer != null) {
            stmt.bindString(6, answerCover.answerToJson(answer));
        }
    }

    @Override
    public Long getKey(RepeatScore entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public RepeatScore readEntity(Cursor cursor, int offset) {
        // Score is read with getInt and no null check because its column is NOT NULL. Answer JSON
        // is parsed only when the column is not NULL.
        RepeatScore entity = new RepeatScore(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // subjectOneId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // dialogueId
            cursor.getInt(offset + 2), // score
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // audioUrl
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // id
            cursor.isNull(offset + 5) ? null : answerCover.jsonToAnswer(cursor.getString(offset + 5)) // answer
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(RepeatScore entity, long rowId) {
        // The rowId equals _id because _id is INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // With offset 0, the key comes from column 4.
        return cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4);
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RepeatScore entity, int offset) {
        // Overwrites every field of the given instance, including id. Answer is parsed again from
        // its stored JSON.
        entity.setSubjectOneId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDialogueId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setScore(cursor.getInt(offset + 2));
        entity.setAudioUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setAnswer(cursor.isNull(offset + 5) ? null : answerCover.jsonToAnswer(cursor.getString(offset + 5)));
    }

    @Override
    public boolean hasKey(RepeatScore entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
