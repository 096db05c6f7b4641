/*
 * Runs the cloud client CloudAgent and the CloudAccountActivity login screen against a local HTTP
 * server started once per class from stubs/cloud/CloudServer.java. The server prints its URL as
 * its first line and then one line per request, which a daemon thread copies into serverLog. Tests
 * compare the new lines to see which requests went out. Before each test, ICloudAPI.hostOverride
 * points the client at that URL, and loggedInAgent supplies a started, logged-in agent with
 * connectivity on. Tokens and the user live in the cloud shared preferences, which the tests read
 * and overwrite.
 */
package com.gartaro.mobileappkit.cloud

import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Base64
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.util.Collections
import kotlin.concurrent.thread

/** The cloud client against the loopback stand-in stubs/cloud/CloudServer.java, run as a subprocess. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CloudAgentTest {

    companion object {
        private const val TYPE = "easyremotepro_project"
        private lateinit var server: Process
        private lateinit var serverURL: String
        /**
         * Written by the reader thread and read by the tests, hence the synchronized list.
         */
        private val serverLog: MutableList<String> = Collections.synchronizedList(mutableListOf())

        @BeforeClass @JvmStatic
        fun startStandIn() {
            val java = File(System.getProperty("java.home"), "bin/java").path
            // The argument 0 lets the server pick a free port.
            server = ProcessBuilder(java, "stubs/cloud/CloudServer.java", "0").redirectErrorStream(true).start()
            val reader = server.inputStream.bufferedReader()
            // readLine blocks until the first line, so the URL is known before any test runs.
            serverURL = reader.readLine().substringAfter("listening on ")
            thread(isDaemon = true) { reader.forEachLine { serverLog.add(it) } }
        }

        @AfterClass @JvmStatic
        fun stopStandIn() {
            server.destroy()
        }
    }

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use fetches the preferences file that Cloud names for this context.
     */
    private val preferences get() = context.getSharedPreferences(Cloud.getPreferencesFileName(context), Context.MODE_PRIVATE)

    @Before
    fun pointAtStandIn() {
        // hostOverride is static state, so it is set again before every test.
        ICloudAPI.hostOverride = serverURL
    }

    private fun loggedInAgent(): CloudAgent {
        val agent = CloudAgent(context, "1.3.10", true)
        agent.start()
        // Simulates the redirect URL the login screen hands back, carrying an authorisation code.
        agent.onLoginURLReceived("intent://cloud-login?code=any-code")
        waitFor { agent.userIsLoggedIn }
        agent.setInternetConnectivity(true)
        return agent
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Polls every 20 ms for up to 10 seconds. The final assertTrue fails the test if the
        // condition never held.
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(condition())
    }

    /** The server lines since [from] once they end with [last]. */
    private fun serverLinesAfter(from: Int, last: String): List<String> {
        // Waits until new lines exist and the newest one equals last, then copies them, since the
        // list keeps growing behind the reader thread.
        waitFor { serverLog.size > from && serverLog.last() == last }
        return serverLog.subList(from, serverLog.size).toList()
    }

    @Test
    fun logInStoresTokensAndUser() {
        val agent = loggedInAgent()
        agent.stop() // lets the login request finish storing the session

        assertEquals("stand-in-user", agent.user?.uid)
        assertEquals("user@localhost", agent.user?.email)
        assertEquals("Stand-in User", agent.user?.displayName)
        assertNotNull(preferences.getString("access_token", null))
        assertNotNull(preferences.getString("refresh_token", null))
        // The stored user is JSON text that holds the uid.
        assertTrue(preferences.getString("user", "")!!.contains("\"uid\":\"stand-in-user\""))
    }

    @Test
    fun loginScreenReturnsOnlyTheRedirectURL() {
        val intent = Intent(context, CloudAccountActivity::class.java)
            .putExtra("account_action", ICloudConnectionScreen.AccountAction.LOGIN)
            .putExtra("display_mode", CloudAccountActivity.DisplayMode.INSET)
        // setup drives the activity through creation and resume, after which its WebView has
        // loaded the authorise page.
        val activity = Robolectric.buildActivity(CloudAccountActivity::class.java, intent).setup().get()
        val webView = activity.webView!!
        val client = shadowOf(webView).webViewClient

        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith("${Cloud.URL_AUTHORISE}?client_id=placeholder-client-id&redirect_uri=intent://cloud-login&response_type=code"))
        // Pages on the authorise URL are left for the WebView to load (false).
        assertFalse(client.shouldOverrideUrlLoading(webView, "${Cloud.URL_AUTHORISE}?step=2"))
        // The redirect URL is taken over (true). It becomes the login_url result, and the activity
        // finishes.
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://cloud-login?code=abc"))
        assertEquals("intent://cloud-login?code=abc", shadowOf(activity).resultIntent.getStringExtra("login_url"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun projectUploadListDownloadRenameDelete() {
        val agent = loggedInAgent()
        val json = """{"name":"Stage","pages":[]}"""

        // The content is uploaded as single-line Base64 text of the JSON. !! fails the test on a
        // null reply.
        val uploaded = agent.uploadFileSync("Stage", "base64", TYPE, Base64.encodeToString(json.toByteArray(), Base64.NO_WRAP))!!.data
        val listed = agent.getFilesSync(TYPE)!!.single()
        assertEquals(uploaded.uid, listed.uid)
        // Downloading the public URL gives the original JSON back, not the Base64 text.
        assertEquals(json, agent.getFileAsStringSync(listed.publicUrl))

        // Renaming with null content changes only the name, as the unchanged download below shows.
        assertEquals("Stage 2", agent.updateFileSync(listed.uid, "Stage 2", "base64", TYPE, null)!!.data.name)
        assertEquals(listOf("Stage 2"), agent.getFilesSync(TYPE)!!.map { it.name })
        assertEquals(json, agent.getFileAsStringSync(listed.publicUrl))

        agent.deleteFileAsync(listed.uid, false)
        // The list read right after the delete call is already empty.
        assertEquals(emptyList<Any>(), agent.getFilesSync(TYPE))
        agent.stop()
    }

    @Test
    fun notAuthorisedRefreshesOnceThenRetriesOnce() {
        // Logs in once so real refresh and access tokens are stored, then replaces the access
        // token with one the server rejects.
        loggedInAgent().stop()
        preferences.edit().putString("access_token", "stale").commit()
        // A new agent picks up the stored tokens when it starts.
        var agent = CloudAgent(context, "1.3.10", true).apply { start(); setInternetConnectivity(true) }

        var from = serverLog.size
        assertNotNull(agent.getFilesSync(TYPE))
        // Expects exactly one 401, one refresh and one retry. serverLinesAfter waits for the retry
        // line and returns every line logged since from.
        assertEquals(
            listOf("GET /V2/CFS/Files/ -> 401", "POST /oauth2/token/refresh -> 200", "GET /V2/CFS/Files/ -> 200"),
            serverLinesAfter(from, "GET /V2/CFS/Files/ -> 200")
        )
        // The refresh stored a new access token.
        assertNotEquals("stale", preferences.getString("access_token", null))
        agent.stop()

        // A refused refresh ends the request: no second refresh, no retry
        preferences.edit().putString("access_token", "stale").putString("refresh_token", "unknown").commit()
        agent = CloudAgent(context, "1.3.10", true).apply { start(); setInternetConnectivity(true) }
        from = serverLog.size
        // With the refresh also refused, the call returns null.
        assertNull(agent.getFilesSync(TYPE))
        // Gives any further refresh or retry time to reach the log. Such a line would follow the
        // refused refresh, so the wait below, which needs that refresh as the last line, would
        // fail.
        Thread.sleep(300)
        assertEquals(
            listOf("GET /V2/CFS/Files/ -> 401", "POST /oauth2/token/refresh -> 401"),
            serverLinesAfter(from, "POST /oauth2/token/refresh -> 401")
        )
        agent.stop()
    }
}
