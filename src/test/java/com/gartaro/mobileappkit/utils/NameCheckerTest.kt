/*
 * Checks the messages that NameChecker.checkProjectName returns, with null for an acceptable name,
 * using the Robolectric application as its Android context.
 */
package com.gartaro.mobileappkit.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NameCheckerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun projectNameRules() {
        assertNull(NameChecker.checkProjectName(context, "Show 1"))
        assertEquals("Please enter a name.", NameChecker.checkProjectName(context, null))
        // A blank name gets its own message, distinct from the one for null.
        assertEquals("The name can't be blank.", NameChecker.checkProjectName(context, "   "))
        // Slash and backslash are each rejected on their own, with the same message.
        assertEquals("The name can't contain any of these characters: /\\",
            NameChecker.checkProjectName(context, "a/b"))
        assertEquals("The name can't contain any of these characters: /\\",
            NameChecker.checkProjectName(context, "a\\b"))
    }
}
