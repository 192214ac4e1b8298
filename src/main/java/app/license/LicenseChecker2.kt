package app.license

import app.navbar.AppLogger
import app.util2.DeviceInfo
import com.quavotro.App
import request.params.RequestParams

import java.io.IOException
import java.util.concurrent.TimeUnit

import l.d0
import l.f0
import l.o_2

import o.s
import o.x.a.g_2

object LicenseChecker2 {

	private const val LICENSE_URL = "https://api.example/api/license"

	private val retrofit: s
	private val httpClient: d0

	fun createClientBuilder(): d0.b {
		val builder = d0.b()
		builder.g(true)
		builder.j(true)
		builder.d(o_2(3, 4L, TimeUnit.MINUTES))
		builder.i(25000L, TimeUnit.MILLISECONDS)
		builder.c(16000L, TimeUnit.MILLISECONDS)
		return builder
	}

	/**
	 * Runs once, on first access to this object, so every call shares one httpClient.
	 */
	init {
		val clientBuilder = createClientBuilder()
		clientBuilder.f(false)
		httpClient = clientBuilder.a()

		val retrofitBuilder = s.b()
		retrofitBuilder.a(g_2.d())
		retrofitBuilder.g(httpClient)
		retrofitBuilder.b(o.y.a.a.f())
		retrofitBuilder.c("https://api.example")
		retrofit = retrofitBuilder.e()
		retrofit.b(LicenseListener::class.java)
	}

	/**
	 * Throws if the body is absent, or if the reply is neither "ok" nor "error".
	 */
	@Throws(Exception::class)
	fun checkLicense(key: String?, bind: String?, purchase: String): Boolean {
		val params = RequestParams()
		// A null key or bind is left out, while a missing imei or version is sent as an empty
		// string.
		if (key != null)
			params.addParam("key", key)
		if (bind != null)
			params.addParam("bind", bind)
		params.addParam("android_id", DeviceInfo.androidId())
		params.addParam("imei", DeviceInfo.imei() ?: "")
		params.addParam("version", DeviceInfo.versionName(App.INSTANCE) ?: "")
		params.addParam("purchase", purchase)
		params.addParam("utm_source", App.INSTANCE.packageName)
		params.addParam("utm_medium", "app")
		return parseResponse(request(LICENSE_URL, params))
	}

	@Throws(Exception::class)
	fun request(url: String, params: RequestParams): String? {
		val requestBuilder = f0.a()
		requestBuilder.k(url)
		requestBuilder.h(params.buildBody())
		val request = requestBuilder.b()
		var response = httpClient.b(request).i()
		val body = response.a()
		val result = body?.k()
		// The body text is read before the response is closed.
		response.close()

		AppLogger.getInstance()
		if (result == null) {
			throw IOException("Empty result")
		}
		return result
	}

	@Throws(IOException::class)
	fun parseResponse(response: String?): Boolean {
		// Only these exact texts are matched; any other reply, null included, throws IOException.
		when (response) {
			"ok" -> return true
			"error" -> return false
			else -> throw IOException("Unknown server response $response")
		}
	}
}
