/*
 * Robolectric tests that drive RegistrationActivity and WebActivity through real HTTP calls to the
 * stub server, which each test starts as a separate JVM process, except the server-down case. Each
 * test gets a fresh activity, acts on its views or calls its methods directly, then pumps the main
 * looper until Retrofit's callbacks, which ApiClient posts there, have run. Results are checked in
 * three places: the server's log file, the LoginSession preferences and the activity started next.
 */
package nbse.results.shiksha.activity

import android.content.Context
import android.os.Looper.getMainLooper
import android.view.View
import android.webkit.WebView
import java.io.File
import nbse.results.shiksha.R
import nbse.results.shiksha.library.LoginSessionManager
import nbse.results.shiksha.rest.ApiClient
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The jobs that talk to the API, against the stub server (stubs/ApiServer.java) that each test starts. */
@RunWith(RobolectricTestRunner::class)
class ApiJobsTest {
    /**
     * The server's stdout and stderr both go here; startServer waits for its listening line, and
     * the registration test searches it for the registered map.
     */
    private val log = File.createTempFile("api-server", ".log")
    private var server: Process? = null
    /**
     * Built during construction, so JUnit gives each test a fresh activity, created before the
     * server starts.
     */
    private val activity = Robolectric.buildActivity(RegistrationActivity::class.java).setup().get()

    private fun startServer() {
        // Runs the stub as a single-file source program on the JDK running the tests; the relative
        // path needs the project folder as working directory.
        server = ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ApiServer.java")
            .redirectErrorStream(true).redirectOutput(log).start()
        // Blocks until the server has printed its listening line, so no call is made before the
        // port is bound.
        waitUntil { log.readText().contains("listening") }
    }

    @After
    fun stopServer() {
        server?.destroy()
        // Waiting for the process to exit frees the fixed port before the next test's server binds
        // it again.
        server?.waitFor()
        log.delete()
    }

    /**
     * Polls every 20 ms for up to 20 seconds, idling the main looper on each pass so posted
     * callbacks and UI work run; a condition already true passes at once.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Waits until no API call is running, then runs the callbacks that they posted. */
    private fun waitForCalls() {
        // The cast holds because ApiClient sets no call factory, leaving Retrofit's default
        // OkHttpClient, whose dispatcher counts enqueued calls in flight.
        val calls = (ApiClient.client!!.callFactory() as OkHttpClient).dispatcher()
        waitUntil { calls.runningCallsCount() == 0 }
        // A call stops counting once OkHttp's callback has only posted its work, so one more idle
        // runs the activity's callback itself.
        shadowOf(getMainLooper()).idle()
    }

    private fun prefs() = activity.getSharedPreferences(LoginSessionManager.PREF_NAME, Context.MODE_PRIVATE)

    private fun session(key: String) = prefs().getString(key, null)

    /**
     * nextStartedActivity removes the intent it returns, so a second call sees the activity
     * started after that one.
     */
    private fun lastStarted(screen: RegistrationActivity) =
        shadowOf(screen).nextStartedActivity.component!!.className

    /**
     * Fills a valid number and a name, then picks class 10th and its first study option; each idle
     * lets a spinner's listener run before the next step depends on it.
     */
    private fun fillAndRegister() {
        activity.etMobileSeba!!.setText("9876543210")
        activity.etNameStudent!!.setText("Asha")
        shadowOf(getMainLooper()).idle()
        activity.spStudentClass!!.setSelection(1)
        shadowOf(getMainLooper()).idle()
        activity.spStudentClassNext!!.setSelection(1)
        shadowOf(getMainLooper()).idle()
        activity.btnregisterRegister!!.performClick()
        // Both the success and the server-down paths finish the activity, so this waits for
        // either.
        waitUntil { activity.isFinishing }
    }

    @Test
    fun cityLookupFillsDropdownAndPickSetsCity() {
        startServer()
        activity.etSebaCity!!.setText("Mo")
        // Typing Mo triggers the lookup; waits until the adapter holds the two matches asserted
        // below.
        waitUntil { activity.etSebaCity!!.adapter?.count == 2 }
        val adapter = activity.etSebaCity!!.adapter
        assertEquals(listOf("Mokokchung - Nagaland", "Mon - Nagaland"), (0..1).map { adapter.getItem(it).toString() })
        activity.etSebaCity!!.showDropDown()
        shadowOf(getMainLooper()).idle()
        // Picking entry 1 must set cityID and cityName from that entry: 7 and Mon - Nagaland.
        activity.etSebaCity!!.listSelection = 1
        activity.etSebaCity!!.performCompletion()
        assertEquals("7" to "Mon - Nagaland", activity.cityID to activity.cityName)
    }

    @Test
    fun registrationPostsInputStoresSessionAndOpensWeb() {
        startServer()
        fillAndRegister()
        // The stub prints body fields in the order Gson sent them; for class 10th stream is empty
        // and afterTen carries the second spinner's choice.
        assertTrue(log.readText().contains(
            "registered {afterTen=Higher Secondary Class 11-12, className=10th, name=Asha, typeApp=NBSE, mobile=9876543210, stream=}"))
        assertEquals(listOf("9876543210", "Asha", "Yes"), listOf("mobileNumber", "userName", "login").map(::session))
        assertEquals(WebActivity::class.java.name, lastStarted(activity))
        assertFalse(activity.loaderDialog!!.isShowing)
    }

    @Test
    fun registrationRefusedByServerHidesLoaderAndStays() {
        startServer()
        // With an empty mobile the stub answers 400, which the activity must treat as refusal: a
        // toast, the loader hidden, no session.
        activity.registerMethod("Asha", "10th", "", "NBSE", "", "")
        waitForCalls()
        assertEquals("Registration failed, please try again", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.loaderDialog!!.isShowing || activity.isFinishing)
        assertEquals(null, session("login"))
    }

    @Test
    fun registrationWithServerDownOpensWebAndStoresNothing() {
        // No server is started, so the call cannot connect; the activity still opens WebActivity
        // but stores no login.
        fillAndRegister()
        assertEquals(WebActivity::class.java.name, lastStarted(activity))
        assertEquals(null, session("login"))
    }

    @Test
    fun checkMobileOnRegisteredNumberAsksThenCancelOrOk() {
        startServer()
        // Registers the number first so mobileVerify then reports it as taken.
        activity.registerMethod("Asha", "10th", "9876543210", "NBSE", "", "")
        waitUntil { activity.isFinishing }
        // A new screen, since the first one finished after registering.
        val screen = Robolectric.buildActivity(RegistrationActivity::class.java).setup().get()
        screen.etMobileSeba!!.setText("9876543210")
        screen.checkMobile("9876543210")
        waitUntil { screen.dialog!!.isShowing }
        screen.dialog!!.findViewById<View>(R.id.tvCancel)!!.performClick()
        assertEquals("", screen.etMobileSeba!!.text.toString())
        assertFalse(screen.dialog!!.isShowing)

        // Clears the session the registration left, so the values Ok stores are checked afresh.
        prefs().edit().clear().commit()
        screen.checkMobile("9876543210")
        waitUntil { screen.dialog!!.isShowing }
        // Ok stores the number and login flag, finishes this screen and starts
        // RegistrationActivity again.
        screen.dialog!!.findViewById<View>(R.id.tvOkey)!!.performClick()
        assertEquals(listOf("9876543210", "Yes"), listOf("mobileNumber", "login").map(::session))
        assertTrue(screen.isFinishing)
        assertEquals(RegistrationActivity::class.java.name, lastStarted(screen))
    }

    @Test
    fun checkMobileOnNewNumberStaysAndOnRefusalTakesOkPath() {
        startServer()
        // A number not yet registered gets status true: neither a dialog nor a finish.
        activity.checkMobile("9123456780")
        waitForCalls()
        assertFalse(activity.dialog!!.isShowing || activity.isFinishing)
        // The stub answers 400 to an empty number, and the activity then takes the Ok path,
        // storing an empty mobile and login Yes.
        activity.checkMobile("")
        waitUntil { activity.isFinishing }
        assertEquals(listOf("", "Yes"), listOf("mobileNumber", "login").map(::session))
    }

    @Test
    fun webScreenLoadsItsPage() {
        val web = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        // Only the URL handed to the WebView is checked, through its shadow, so no server is
        // needed.
        assertEquals(web.getString(R.string.web_page_url), shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
