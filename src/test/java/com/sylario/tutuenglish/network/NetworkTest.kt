/*
 * Checks the Retrofit client against local HTTP servers bound to the port of the configured base
 * address. One test confirms that the path and the stored token header reach the server and that
 * the JSON body is parsed. The other confirms that an answer with code 45 clears the saved session
 * and starts the login screen.
 */
package com.sylario.tutuenglish.network

import android.net.Uri
import com.sun.net.httpserver.HttpServer
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.mine.UserInfo
import com.sylario.tutuenglish.util.app.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.BackendServer
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class NetworkTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Only the port is taken from the base address, so the servers here listen where the app
     * already points.
     */
    private val port = Uri.parse(app.getString(R.string.api_base_url)).port

    @Test
    fun aRequestReachesTheSettingsAddressWithTheStoredToken() {
        var path: String? = null
        var token: String? = null
        // Bound to the loopback address; a backlog of 0 lets the system pick its default.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { exchange ->
            path = exchange.requestURI.path
            token = exchange.requestHeaders.getFirst("token")
            // data 12.5 comes back parsed as a float, which the first assertion checks.
            val body = """{"code":0,"message":"ok","data":12.5}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            // The token is saved where the client reads it for the request header.
            SPUtils.setToken("token-123")
            val result = RetrofitHelper.getInstance().createService().getCoinCount().blockingFirst()
            assertEquals(12.5f, result.data)
            assertEquals("/coin/count", path)
            assertEquals("token-123", token)
        } finally {
            // stop(0) closes at once, freeing the port for the next test even when an assertion
            // failed.
            server.stop(0)
        }
    }

    @Test
    fun aDeadTokenLogsTheUserOutAndOpensTheLoginScreen() {
        // The stub backend on the same port knows no session for this token.
        val server = BackendServer(port).apply { start() }
        try {
            SPUtils.setToken("unknown-token")
            SPUtils.setUserInfo(UserInfo().apply { mobile = "13800000001" })
            val result = RetrofitHelper.getInstance().createService().getCoinCount().blockingFirst()
            // The body with code 45 still reaches the caller, and the next assertions show that
            // the token and user info were cleared and the login screen started.
            assertEquals(45, result.code)
            assertEquals("", SPUtils.getToken())
            assertEquals("", SPUtils.getUserInfo().mobile)
            assertEquals("com.sylario.tutuenglish.view.mine.login.LoginActivity",
                shadowOf(app).nextStartedActivity.component!!.className)
        } finally {
            server.stop()
        }
    }
}
