/*
 * Checks that starting under Robolectric creates the manifest's application, and that
 * TuTuApplication.getInstance and BaseApplication.getInstance both return that same object.
 */
package com.sylario.tutuenglish

import com.sylario.common_library.base.BaseApplication
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun theManifestApplicationIsCreatedAtStart() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, TuTuApplication.getInstance())
        assertSame(app, BaseApplication.getInstance())
    }
}
