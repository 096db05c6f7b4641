package com.gartaro.mobileappkit.utils

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object NetworkUtils {

	private const val LOG_TAG = "NetworkUtils"

	// Google's public DNS server (IP 8.8.8.8, Port 53) is used for checking internet connectivity.
	private const val IP_ADDRESS_GOOGLE_DNS = "8.8.8.8"
	private const val PORT_GOOGLE_DNS = 53
	private const val CONNECT_TIMEOUT_MILLIS = 5000

	/**
	 * Checks the network availability of the device.
	 *
	 * @param context used to get the `ConnectivityManager`.
	 * @return `true` if the device is connected to a network, `false` otherwise.
	 */
	fun isNetworkAvailable(context: Context): Boolean {
		val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
		connectivityManager?.let {
			// activeNetwork needs API 23. A non-null value only means a default network exists,
			// not that it reaches the internet.
			return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				val activeNetwork = connectivityManager.activeNetwork
				activeNetwork != null
			} else {
				@Suppress("DEPRECATION")
				val networkInfo = connectivityManager.activeNetworkInfo
				// Before API 23, a network that is still connecting counts as unavailable.
				networkInfo != null && networkInfo.isConnected
			}
		}
		// A null system service also gives false.
		return false
	}

	/**
	 * Checks if the device has an active internet connection by attempting to connect to a known server.
	 *
	 * This function opens a TCP connection to a public DNS server (8.8.8.8) on port 53 to verify internet connectivity.
	 *
	 * @return `true` if internet is available, `false` otherwise.
	 */
	fun hasInternetConnection(): Boolean {
		try {
			val socket = Socket()
			val socketAddress = InetSocketAddress(IP_ADDRESS_GOOGLE_DNS, PORT_GOOGLE_DNS) // Google's public DNS server
			// Blocks for up to 5000 ms, so it must not run on the main thread.
			socket.connect(socketAddress, CONNECT_TIMEOUT_MILLIS) // 5 seconds timeout
			socket.close()
			return true
		} catch (e: IOException) {
			// Timeouts and unreachable hosts are IOExceptions and map to false.
			return false
		}
	}

	/**
	 * Asynchronously checks if the device has an active internet connection.
	 *
	 * Executes `hasInternetConnection()` on a background thread and returns the result on the main thread.
	 *
	 * @param resultFunction Callback function that processes the result (`true` if connected, `false` otherwise).
	 */
	fun hasInternetConnectionAsync(resultFunction: (Boolean) -> Unit) {
		// GlobalScope is not tied to any lifecycle, and no Job is returned, so the callback can
		// run after the caller is gone.
		GlobalScope.launch(Dispatchers.Default) {
			val connected = hasInternetConnection()
			// The result is delivered on the main thread, so the callback may touch UI.
			withContext(Dispatchers.Main) {
				resultFunction.invoke(connected)
			}
		}
	}
}
