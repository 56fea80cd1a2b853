/*
 * Checks that CommonUtils.navigateToUrl starts the matching screen for each supported link, with
 * the link's query values passed as intent extras, and starts nothing for any other link. A
 * Robolectric activity acts as the caller. After each call the test reads the next intent the app
 * recorded, so a link that opens nothing gives null.
 */
package com.sylario.tutuenglish.util

import android.app.Activity
import com.sylario.tutuenglish.AppTest
import com.sylario.tutuenglish.util.app.CommonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The link forms of CommonUtils.navigateToUrl (README "Links"). */
class LinkRouterTest : AppTest() {

    private val screens = "com.sylario.tutuenglish.view."

    @Test
    fun eachLinkFormOpensItsScreenWithTheExtrasItReadsAndOthersOpenNothing() {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        // go returns the next started intent not yet read, so it gives null when navigateToUrl
        // started no activity for that link.
        fun go(link: String?) = CommonUtils.navigateToUrl(link, from).let { shadowOf(app).nextStartedActivity }

        go("http://127.0.0.1:18080/h5/promotion").let {
            assertEquals(screens + "course.h5.H5Activity", it.component!!.className)
            assertEquals("http://127.0.0.1:18080/h5/promotion", it.getStringExtra("url"))
        }
        go("tutu://courseList?itemId=101&type=2").let {
            assertEquals(screens + "course.courselist.CourseListActivity", it.component!!.className)
            assertEquals("101", it.getStringExtra("itemId"))
            // The type query value arrives as an Int extra, while itemId stays a String; the
            // default 0 would only appear if the extra were missing.
            assertEquals(2, it.getIntExtra("type", 0))
        }
        go("tutu://courseDetails?courseId=502").let {
            assertEquals(screens + "course.coursedetails.CourseDetailsActivity", it.component!!.className)
            // The courseId from the link is read back under the partId key.
            assertEquals("502", it.getStringExtra("partId"))
        }
        assertEquals(screens + "course.vacationgift.VacationGiftActivity", go("tutu://vacationGift").component!!.className)
        // The url query value is percent-encoded, and the extra must hold it decoded, with %3A
        // turned into ':' and %2F into '/'.
        go("tutu://testHistory?url=http%3A%2F%2F127.0.0.1%3A18080%2Fh5%2FtestHistory").let {
            assertEquals(screens + "course.testhistory.TestHistoryActivity", it.component!!.className)
            assertEquals("http://127.0.0.1:18080/h5/testHistory", it.getStringExtra("url"))
        }
        assertEquals(screens + "pay.member.MemberActivity", go("tutu://member").component!!.className)
        go("tutu://music?albumId=11&albumType=3").let {
            assertEquals(screens + "music.play.MusicPlayerActivity", it.component!!.className)
            assertEquals("11", it.getStringExtra("albumId"))
            assertEquals("3", it.getStringExtra("albumType"))
        }
        // Only the target screen is checked here; tab=1 is not asserted as an extra.
        assertEquals(screens + "main.MainActivity", go("tutu://main?tab=1").component!!.className)

        // An unknown tutu host, a foreign scheme, an empty string and null each start no activity.
        assertNull(go("tutu://unknown?id=1"))
        assertNull(go("weixin://dl/business"))
        assertNull(go(""))
        assertNull(go(null))
    }
}
