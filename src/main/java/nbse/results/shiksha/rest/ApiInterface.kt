/*
 * Declares the three endpoints, relative to ApiClient.BASE_URL: the mobile check and registration
 * post JSON bodies, and the city lookup sends its text as the name query parameter.
 */
package nbse.results.shiksha.rest

import nbse.results.shiksha.model.NewApiInput
import nbse.results.shiksha.model.NewResponse
import results.shiksha.model.MobileInput
import results.shiksha.model.MobileResponse
import results.shiksha.model.cityResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The app's REST API. */
interface ApiInterface {
    @POST("mobileVerify")
    fun mobileVerifiy(@Body input: MobileInput): Call<MobileResponse>

    @GET("cities")
    fun getCityList(@Query("name") name: String): Call<cityResponse>

    @POST("register")
    fun newpost(@Body input: NewApiInput): Call<NewResponse?>
}
