/*
 * Process-wide holder of the greenDAO database "tutu_english.db". getInstance lazily creates one
 * DBHelper, whose init opens the writable database, builds the DaoMaster over it and then a single
 * DaoSession. Later daoSession reads return that same session, so all callers share one session.
 */
package com.sylario.tutuenglish.database.entity

import android.database.sqlite.SQLiteDatabase
import com.blankj.utilcode.util.Utils
import com.sylario.tutuenglish.db.DaoMaster
import com.sylario.tutuenglish.db.DaoSession

class DBHelper private constructor() {

    private val dbName = "tutu_english.db"
    /**
     * Utils.getApp() must already return the application, so the utility library has to be
     * initialized before the first getInstance call.
     */
    private var openHelper: DaoMaster.DevOpenHelper? =
        DaoMaster.DevOpenHelper(Utils.getApp(), dbName)
    private var daoMaster: DaoMaster? = null
    private var session: DaoSession? = null

    private fun getDatabase(): SQLiteDatabase? = openHelper?.writableDatabase

    /**
     * Checked twice under the helper's lock, so concurrent first calls build only one DaoMaster.
     */
    private fun getDaoMaster(): DaoMaster {
        if (daoMaster == null) {
            synchronized(this) {
                if (daoMaster == null) {
                    daoMaster = DaoMaster(getDatabase())
                }
            }
        }
        return daoMaster!!
    }

    val daoSession: DaoSession
        get() {
            if (session == null) {
                synchronized(this) {
                    if (session == null) {
                        session = getDaoMaster().newSession()
                    }
                }
            }
            return session!!
        }

    /**
     * This opens the writable database right away, so the first getInstance call does disk work
     * on the calling thread.
     */
    init {
        getDaoMaster()
        daoSession
    }

    companion object {
        /**
         * Volatile makes a fully built instance visible to threads that skip the lock.
         */
        @Volatile
        private var instance: DBHelper? = null

        fun getInstance(): DBHelper {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = DBHelper()
                    }
                }
            }
            return instance!!
        }
    }
}
