/*
 * Builds one shared Retrofit lazily for BASE_URL, with Gson mapping JSON bodies to the model
 * classes and every callback posted to the main looper.
 */
package nbse.results.shiksha.rest

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The one Retrofit that talks to the app's REST API. */
object ApiClient {
    /** The API's address: a setting, here the stub server (stubs/ApiServer.java) on this machine. */
    const val BASE_URL = "http://127.0.0.1:18080/"

    /**
     * Kotlin's lazy is synchronized by default, so concurrent first reads build only one instance.
     */
    val client: Retrofit? by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            // Callbacks touch views, so they run on the main thread wherever the app runs.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
    }
}
