/*
 * Wraps the web server's endpoints in one Retrofit interface and starts each call at once. Every
 * api* method gets the cached service from webService(), builds the call and enqueues it with a
 * WebServiceResponseHandler around the caller's DataHandler. That handler then receives the
 * status, message and data reply. The enqueued Call is returned so a screen can cancel it, and a
 * cancelled call reports nothing to its handler.
 */
package com.calratec.api

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

object RetrofitWebServiceUtils {

    /**
     * The web server's address. The route service (FetchUrl) is reached under it too.
     */
    var baseUrl = "http://127.0.0.1:8080/"

    private interface WebService {

        @GET("getCategorylist")
        fun getCategorylist(): Call<WebServiceResponseHandler.ResponseBody>

        @FormUrlEncoded
        @POST("getLocationlist")
        fun getLocationlist(@Field("categoryId") categoryId: String,
                            @Field("lat") lat: String,
                            @Field("lng") lng: String): Call<WebServiceResponseHandler.ResponseBody>

        @FormUrlEncoded
        @POST("getFavoriteLocationsDetail")
        fun getFavoriteLocationsDetail(@Field("ids") ids: String): Call<WebServiceResponseHandler.ResponseBody>

        @FormUrlEncoded
        @POST("addContactus")
        fun addContactus(@Field("name") name: String,
                         @Field("email") email: String,
                         @Field("message") message: String): Call<WebServiceResponseHandler.ResponseBody>
    }

    /**
     * Together with webServiceUrl, this caches the last service built and the address it was built
     * for.
     */
    private var webService: WebService? = null
    private var webServiceUrl = ""

    /**
     * Built again whenever baseUrl has changed since the last build.
     */
    private fun webService(): WebService {
        var service = webService
        if (service == null || webServiceUrl != baseUrl) {
            service = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(WebService::class.java)
            webService = service
            webServiceUrl = baseUrl
        }
        // Both paths set service, so the !! cannot fail here.
        return service!!
    }

    fun apiGetCategorylist(handler: WebServiceResponseHandler.DataHandler): Call<WebServiceResponseHandler.ResponseBody> {
        return enqueue(webService().getCategorylist(), handler)
    }

    fun apiGetLocationlist(categoryId: String, lat: String, lng: String, handler: WebServiceResponseHandler.DataHandler): Call<WebServiceResponseHandler.ResponseBody> {
        return enqueue(webService().getLocationlist(categoryId, lat, lng), handler)
    }

    /**
     * ids: the location ids joined by commas, e.g. "3,7,9".
     */
    fun apiGetFavoriteLoctionsDetail(ids: String, handler: WebServiceResponseHandler.DataHandler): Call<WebServiceResponseHandler.ResponseBody> {
        return enqueue(webService().getFavoriteLocationsDetail(ids), handler)
    }

    fun apiAddcontactus(name: String, email: String, message: String, handler: WebServiceResponseHandler.DataHandler): Call<WebServiceResponseHandler.ResponseBody> {
        return enqueue(webService().addContactus(name, email, message), handler)
    }

    /**
     * The call is already running when it is returned, so the caller can only cancel it. On
     * Android, Retrofit delivers the callback on the main thread.
     */
    private fun enqueue(call: Call<WebServiceResponseHandler.ResponseBody>, handler: WebServiceResponseHandler.DataHandler): Call<WebServiceResponseHandler.ResponseBody> {
        call.enqueue(WebServiceResponseHandler(handler))
        return call
    }
}
