/*
 * Runs the app's ApiManager under Robolectric against a MockWebServer on stubPort, which the API
 * client must also target. The tests fix what each call sends: the Uid and Access-Token headers
 * come from preferences, change-password sends a form body and login sends a JSON body. They also
 * fix the token rules: one 401 brings one refresh and one retry with the new token. A second 401,
 * any other error status and an offline call reach the caller as errors. A refused refresh ends in
 * CustomApiError and leaves the stored token unchanged.
 */
package com.library.api

import android.content.Context
import android.net.ConnectivityManager
import com.library.General
import com.library.api.request.app_request.LoginRequest
import com.pridavan.dosl_live_streaming.stubPort
import com.pridavan.dosl_live_streaming.waitUntil
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import rx.Observable
import java.net.ConnectException
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class ApiManagerTest {
    private val server = MockWebServer()
    /**
     * The app's own component, so the calls go through the same ApiManager, preferences and
     * encryption helper the app uses.
     */
    private val component = General.getInstance().appComponent
    private val api = component.provideApiManager()
    private val prefs = component.providePrefUtils()

    @Before
    fun setUp() {
        server.start(InetAddress.getByName("127.0.0.1"), stubPort)
        // Each test starts with this stored user id and token, which the calls read for their
        // headers and bodies.
        prefs.setString("user_id", "enc-u1")
        prefs.setString("access_token", "old-token")
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * onNext stores the value, and either onError or onCompleted sets done; waitUntil holds the
     * test until one of them has fired.
     */
    private fun <T> result(observable: Observable<T>): Pair<T?, Throwable?> {
        var value: T? = null
        var error: Throwable? = null
        var done = false
        observable.subscribe({ value = it }, { error = it; done = true }, { done = true })
        waitUntil { done }
        return value to error
    }

    private fun json(body: String, code: Int = 200) = MockResponse().setResponseCode(code).setBody(body)

    @Test
    fun callCarriesSessionHeadersAndParsesAnswer() {
        server.enqueue(json("""{"statusCode":200,"message":"Ready","data":{"status":true}}"""))
        val (answer, _) = result(api.broadcastStatus("b1"))
        assertEquals(true, answer!!.data!!.status)
        val request = server.takeRequest()
        // The stream id goes as a query parameter, and both session headers carry the preference
        // values exactly as stored.
        assertEquals("/v8/api/isBroadcastReadyToBegin?stream_id=b1", request.path)
        assertEquals("enc-u1", request.getHeader("Uid"))
        assertEquals("old-token", request.getHeader("Access-Token"))
    }

    @Test
    fun offlineFailsFastWithoutRequest() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the call fails with ConnectException before any request reaches
        // the server.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val (_, error) = result(api.broadcastStatus("b1"))
        assertTrue(error is ConnectException)
        assertEquals(0, server.requestCount)
    }

    @Test
    fun expiredTokenIsRefreshedOnceAndCallRetried() {
        // Queued in order: the 401, the refresh answer, then the retried call's answer, which is
        // what the caller receives.
        server.enqueue(json("""{"statusCode":401}""", 401))
        server.enqueue(json("""{"statusCode":200,"data":{"accessToken":"new-token"}}"""))
        server.enqueue(json("""{"statusCode":200,"message":"Ready","data":{"status":false}}"""))
        val (answer, _) = result(api.broadcastStatus("b1"))
        assertEquals("Ready", answer!!.message)
        assertEquals("/v8/api/isBroadcastReadyToBegin?stream_id=b1", server.takeRequest().path)
        assertEquals("/v8/auth/refreshToken", server.takeRequest().path)
        assertEquals("new-token", server.takeRequest().getHeader("Access-Token"))
        assertEquals("new-token", prefs.getString("access_token"))
        // Exactly three requests: the call, one refresh and one retry.
        assertEquals(3, server.requestCount)

        // A second round starts from new-token: the first body carries it, the refresh replaces it
        // with newer-token, and the retried body is rebuilt with newer-token rather than sent
        // again unchanged.
        server.enqueue(json("""{"statusCode":401}""", 401))
        server.enqueue(json("""{"statusCode":200,"data":{"accessToken":"newer-token"}}"""))
        server.enqueue(json("""{"statusCode":200,"message":"Password changed"}"""))
        assertEquals("Password changed", result(api.changePasswordResponseObservable("secret1", "secret9")).first!!.message)
        assertTrue(server.takeRequest().body.readUtf8().startsWith("access_token=new-token&"))
        // Skips the refresh request.
        server.takeRequest()
        // The token comes first in the form body, followed by user_id, password and new_password.
        assertEquals("access_token=newer-token&user_id=enc-u1&password=secret1&new_password=secret9", server.takeRequest().body.readUtf8())
    }

    @Test
    fun secondExpiryAndOtherStatusesReachTheCaller() {
        // A retry that gets 401 again is not refreshed a second time, and the 401 reaches the
        // caller after three requests.
        server.enqueue(json("""{"statusCode":401}""", 401))
        server.enqueue(json("""{"statusCode":200,"data":{"accessToken":"new-token"}}"""))
        server.enqueue(json("""{"statusCode":401}""", 401))
        assertEquals(401, (result(api.broadcastStatus("b1")).second as HttpException).code())
        assertEquals(3, server.requestCount)

        // A 500 is neither refreshed nor retried: one more request brings the count to 4.
        server.enqueue(json("""{"statusCode":500,"message":"down"}""", 500))
        assertEquals(500, (result(api.broadcastStatus("b1")).second as HttpException).code())
        assertEquals(4, server.requestCount)
    }

    @Test
    fun refusedRefreshEndsInCustomApiError() {
        server.enqueue(json("""{"statusCode":401}""", 401))
        // The HTTP code is 200, but a statusCode of 403 in the body counts as refused: it becomes
        // CustomApiError with that status and message, and no retry follows, so there are two
        // requests.
        server.enqueue(json("""{"statusCode":403,"message":"Signed out","data":{"accessToken":""}}"""))
        val error = result(api.broadcastStatus("b1")).second as CustomApiError
        assertEquals(403, error.statusCode)
        assertEquals("Signed out", error.message)
        assertEquals(2, server.requestCount)

        // Reset before the second case, whose refusal carries no data; the stored token must stay
        // as it was.
        prefs.setString("access_token", "old-token")
        server.enqueue(json("""{"statusCode":401}""", 401))
        server.enqueue(json("""{"statusCode":403,"message":"Signed out"}"""))
        assertEquals(403, (result(api.broadcastStatus("b1")).second as CustomApiError).statusCode)
        assertEquals("old-token", prefs.getString("access_token"))
    }

    @Test
    fun loginStoresEncryptedUserIdAndToken() {
        // Login answers with the plain id u1; user_id must then hold the encryption helper's
        // output for u1, and the token is stored as sent.
        server.enqueue(json("""{"statusCode":200,"data":{"id":"u1","accessToken":"token-1"}}"""))
        val (user, _) = result(api.login(LoginRequest("viewer@dosl.test", "secret1")))
        assertEquals("u1", user!!.id)
        val encrypted = result(component.provideEncryptionHelper().encrypt("u1")).first
        assertEquals(encrypted, prefs.getString("user_id"))
        // Fails if the id were stored unencrypted.
        assertTrue(encrypted != "u1")
        assertEquals("token-1", prefs.getString("access_token"))
        // Login sends JSON, unlike the form-encoded change-password call.
        assertEquals("""{"email":"viewer@dosl.test","password":"secret1"}""", server.takeRequest().body.readUtf8())
    }
}
