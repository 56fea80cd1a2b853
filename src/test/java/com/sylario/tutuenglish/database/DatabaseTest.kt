/*
 * Stores entities through the DAO session of the DBHelper singleton and reads them back with query
 * builders filtered on generated properties.
 */
package com.sylario.tutuenglish.database

import com.sylario.tutuenglish.database.entity.Answer
import com.sylario.tutuenglish.database.entity.DBHelper
import com.sylario.tutuenglish.database.entity.PartInfo
import com.sylario.tutuenglish.database.entity.RepeatScore
import com.sylario.tutuenglish.db.AnswerDao
import com.sylario.tutuenglish.db.PartInfoDao
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {

    /**
     * The session is taken from the DBHelper singleton when the test instance is built.
     */
    private val session = DBHelper.getInstance().daoSession

    @Test
    fun anAnswerWithItsRepeatScoresIsStoredAndReadBack() {
        // The constructor arguments are positional; the reads below show that the second is
        // customsPassId and the fifth is readTime.
        val answer = Answer("p-7", 3, 2L, 5, 40, 12, 1)
        // The repeat scores are attached before the insert so that they come back with the answer.
        answer.repeatScores = mutableListOf(RepeatScore("s1", "d1", 86, "file:///take.wav"))
        session.answerDao.insert(answer)

        val read = session.answerDao.queryBuilder().where(AnswerDao.Properties.PracticeId.eq("p-7")).list()
        assertEquals(1, read.size)
        assertEquals(3, read[0].customsPassId)
        assertEquals(40, read[0].readTime)
        assertEquals(86, read[0].repeatScores[0].score)
        assertEquals("file:///take.wav", read[0].repeatScores[0].audioUrl)
    }

    @Test
    fun aPartInfoIsFoundByItsTextbook() {
        session.partInfoDao.insert(PartInfo(101L, 11L, 10111L))
        session.partInfoDao.insert(PartInfo(102L, 21L, 10211L))

        // The filter on textbook 102 must return the second row, not the first, which shows the
        // filter is applied.
        val read = session.partInfoDao.queryBuilder().where(PartInfoDao.Properties.TextbookId.eq(102L)).limit(1).list()
        assertEquals(10211L, read[0].partId)
        assertEquals(21L, read[0].unitId)
    }
}
