package com.calratec.api

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.annotations.SerializedName

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hands each reply of the web server on to a DataHandler. A reply with status 1 is accepted; any
 * other status, or an HTTP error, is refused with the server's message.
 */
class WebServiceResponseHandler(val dataHandler: DataHandler) : Callback<WebServiceResponseHandler.ResponseBody> {

    data class ResponseBody(@SerializedName("status")
                            var status: Int = 0,
                            @SerializedName("message")
                            var message: String = "",
                            @SerializedName("data")
                            var data: JsonElement? = null)

    interface DataHandler {

        fun onSuccess(data: JsonElement, message: String)

        fun onFailure(data: String)

        fun noInternetConnection()
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // A cancelled call belongs to a screen that is gone, so nothing is handed on.
        if (call.isCanceled) {
            return
        }
        val body = response.body()
        if (response.isSuccessful && body != null) {
            if (body.status == 1) {
                dataHandler.onSuccess(body.data ?: JsonNull.INSTANCE, body.message)
            } else {
                dataHandler.onFailure(body.message)
            }
        } else {
            dataHandler.onFailure(errorMessage(response))
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        if (call.isCanceled) {
            return
        }
        if (t is IOException) {
            dataHandler.noInternetConnection()
        } else {
            dataHandler.onFailure(t.message ?: t.toString())
        }
    }

    /**
     * The server's own message when the error body is its JSON reply, else the HTTP status text.
     */
    private fun errorMessage(response: Response<ResponseBody>): String {
        try {
            val reply = Gson().fromJson(response.errorBody()?.string(), ResponseBody::class.java)
            if (reply != null && !reply.message.isNullOrEmpty()) {
                return reply.message
            }
        } catch (e: Exception) {
        }
        return if (response.message().isNotEmpty()) response.message() else "HTTP " + response.code()
    }
}
