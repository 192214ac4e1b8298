/*
 * Sends a license check as a blocking HTTP POST and turns the plain-text reply into true or false.
 * checkLicense gathers the key, bind value, device identifiers, app version and purchase into
 * RequestParams. request posts them over the single OkHttpClient built in init, and parseResponse
 * maps the body to a result. The client starts from createClientBuilder, with redirect following
 * then switched off. A network failure, a missing body or any reply other than the two known words
 * ends in an exception, never in false.
 */
package app.license

import app.navbar.AppLogger
import app.util2.DeviceInfo
import com.quavotro.App
import request.params.RequestParams

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ConnectionPool

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object LicenseChecker2 {

	// A setting can point it at another server (-Dquavotro.license.url), read at each check.
	private val LICENSE_URL get() = System.getProperty("quavotro.license.url", "https://api.example/api/license")

	private val retrofit: Retrofit
	private val httpClient: OkHttpClient

	/**
	 * Sets a pool that keeps up to 3 idle connections for 4 minutes, with a 25 s read timeout and
	 * a 16 s connect timeout.
	 */
	fun createClientBuilder(): OkHttpClient.Builder {
		val builder = OkHttpClient.Builder()
		builder.followSslRedirects(true)
		builder.retryOnConnectionFailure(true)
		builder.connectionPool(ConnectionPool(3, 4L, TimeUnit.MINUTES))
		builder.readTimeout(25000L, TimeUnit.MILLISECONDS)
		builder.connectTimeout(16000L, TimeUnit.MILLISECONDS)
		return builder
	}

	init {
		val clientBuilder = createClientBuilder()
		// Switched off after the shared builder is set up, so a redirect reply is not followed and
		// its own body goes to parseResponse.
		clientBuilder.followRedirects(false)
		httpClient = clientBuilder.build()

		val retrofitBuilder = Retrofit.Builder()
		retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
		retrofitBuilder.client(httpClient)
		retrofitBuilder.addConverterFactory(retrofit2.converter.moshi.MoshiConverterFactory.create())
		retrofitBuilder.baseUrl("https://api.example")
		retrofit = retrofitBuilder.build()
		retrofit.create(LicenseListener::class.java)
	}

	@Throws(Exception::class)
	fun checkLicense(key: String?, bind: String?, purchase: String): Boolean {
		val params = RequestParams()
		// key and bind are left out entirely when null, whereas a null imei or version below is
		// still sent as an empty value.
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
		val requestBuilder = Request.Builder()
		requestBuilder.url(url)
		requestBuilder.post(params.buildBody())
		val request = requestBuilder.build()
		// execute blocks the calling thread until the reply arrives, so on Android this must run
		// off the main thread.
		var response = httpClient.newCall(request).execute()
		val body = response.body()
		val result = body?.string()
		// The body is read into a string before close, since closing the response releases it.
		response.close()

		AppLogger.instance
		// The HTTP status is not checked: only a missing body throws here, and any text goes on to
		// parseResponse.
		if (result == null) {
			throw IOException("Empty result")
		}
		return result
	}

	@Throws(IOException::class)
	fun parseResponse(response: String?): Boolean {
		// The match is exact and case-sensitive: "ok" gives true and "error" gives false, while
		// "OK" or "ok" with a trailing newline throws.
		when (response) {
			"ok" -> return true
			"error" -> return false
			else -> throw IOException("Unknown server response $response")
		}
	}
}
