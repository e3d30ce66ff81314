/*
 * Shows a banner ad and a contact form (name, email, message), checks the form and sends it
 * through RetrofitWebServiceUtils.apiAddcontactus while a progress dialog is up. Tapping send
 * hides the keyboard, runs validateContactUsData, then addContactUsProcess. The request callbacks
 * dismiss the dialog and, if the view still exists, clear the form or show a snackbar. The pending
 * call and the dialog are kept in fields so onDestroy can cancel and dismiss them.
 */
package com.calratec.fragment

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.calratec.R
import com.calratec.api.RetrofitWebServiceUtils
import com.calratec.api.WebServiceResponseHandler
import com.calratec.util.KeyboardUtils
import com.calratec.util.ProgressDialogUtils
import com.calratec.util.SnackBarutils
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.gson.JsonElement

import retrofit2.Call

class AboutUsFragment : Fragment() {
    /**
     * Holds the request in flight so onDestroy can cancel it; each send overwrites it with the
     * newest call.
     */
    var apiaddContactcall: Call<WebServiceResponseHandler.ResponseBody>? = null
    /**
     * Set by addContactUsProcess and dismissed by every callback and by onDestroy, whichever comes
     * first.
     */
    var progressDialog: ProgressDialog? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_about_us, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adRequest = AdRequest.Builder()
        // Adds the device id from resources as a test device before the request is built.
        adRequest.addTestDevice(getString(R.string.testDeviceId))
        getView()!!.findViewById<AdView>(R.id.adView_frg_aboutus).loadAd(adRequest.build())
        // While the message box has focus, its parent is asked not to intercept touches, so drags
        // go to the field rather than the enclosing container.
        getView()!!.findViewById<EditText>(R.id.ed_contact_messege).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (getView()!!.findViewById<EditText>(R.id.ed_contact_messege).hasFocus()) {
                    v?.parent?.requestDisallowInterceptTouchEvent(true)
                    // ACTION_SCROLL hands interception back to the parent and consumes the event;
                    // any other action returns false so the EditText still handles it normally.
                    when (event?.action) {
                        MotionEvent.ACTION_SCROLL -> {
                            v?.parent?.requestDisallowInterceptTouchEvent(false)
                            return true
                        }
                    }
                }
                return false
            }
        })
        getView()!!.findViewById<TextView>(R.id.tv_send_messege).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The keyboard is hidden before validation, so it closes even when a field is
                // rejected.
                KeyboardUtils.hideKeyboard(getContext()!!, view)
                if (validateContactUsData(getContext()!!, view)) {
                    if (getContext() != null) {
                        addContactUsProcess(getContext()!!, view)
                    }
                }
            }
        })

    }

    /**
     * Checks run in a fixed order: empty name, empty email, email format, empty message. It stops
     * at the first failure, shows that error and focuses that field. For example, a name of only
     * spaces trims to length 0 and gives the name error even if the email is also bad.
     */
    fun validateContactUsData(contex: Context, view: View): Boolean {
        if (getView()!!.findViewById<EditText>(R.id.ed_contact_name).getText().toString().trim().length == 0) {
            SnackBarutils.error(getContext()!!, view, getString(R.string.text_empty_name))
            getView()!!.findViewById<EditText>(R.id.ed_contact_name).requestFocus()
            return false
        } else if (getView()!!.findViewById<EditText>(R.id.ed_contact_email).getText().toString().trim().length == 0) {
            SnackBarutils.error(getContext()!!, view, getString(R.string.text_empty_email))
            getView()!!.findViewById<EditText>(R.id.ed_contact_email).requestFocus()
            return false
        } else if (!Patterns.EMAIL_ADDRESS.matcher(getView()!!.findViewById<EditText>(R.id.ed_contact_email).getText().toString().trim()).matches()) {
            SnackBarutils.error(getContext()!!, view, getString(R.string.text_invalid_email))
            getView()!!.findViewById<EditText>(R.id.ed_contact_email).requestFocus()
            return false
        } else if (getView()!!.findViewById<EditText>(R.id.ed_contact_messege).getText().toString().trim().length == 0) {
            SnackBarutils.error(getContext()!!, view, getString(R.string.text_empty_messege))
            getView()!!.findViewById<EditText>(R.id.ed_contact_messege).requestFocus()
            return false
        } else
            return true
    }

    /**
     * Sends the same trimmed values the validation checked, so surrounding spaces never reach the
     * server.
     */
    private fun addContactUsProcess(contex: Context, view: View) {
        progressDialog = ProgressDialogUtils.showProgressDialog(contex, "", getString(R.string.text_loading), false)
        apiaddContactcall = RetrofitWebServiceUtils.apiAddcontactus(getView()!!.findViewById<EditText>(R.id.ed_contact_name).getText().toString().trim(), getView()!!.findViewById<EditText>(R.id.ed_contact_email).getText().toString().trim(), getView()!!.findViewById<EditText>(R.id.ed_contact_messege).getText().toString().trim(),
                object : WebServiceResponseHandler.DataHandler {
                    override fun onSuccess(data: JsonElement, message: String) {
                        Log.d("jsonElement",data.toString())
                        // The dialog is dismissed before the view check, so it closes even after
                        // the form is gone.
                        progressDialog?.dismiss()
                        // A view destroyed meanwhile has no form to clear.
                        if (getView() == null) return
                        // Clears all three fields so the same message is not sent twice, then
                        // moves focus back to name for a new entry.
                        getView()!!.findViewById<EditText>(R.id.ed_contact_name).setText("")
                        getView()!!.findViewById<EditText>(R.id.ed_contact_email).setText("")
                        getView()!!.findViewById<EditText>(R.id.ed_contact_messege).setText("")
                        // Snackbars here use the ad view as their anchor.
                        SnackBarutils.success(getContext()!!, getView()!!.findViewById<AdView>(R.id.adView_frg_aboutus), message)
                        getView()!!.findViewById<EditText>(R.id.ed_contact_name).requestFocus()
                    }

                    override fun onFailure(data: String) {
                        progressDialog?.dismiss()
                        if (getView() == null) return
                        // Shows the error text given by the response handler unchanged.
                        SnackBarutils.error(contex, getView()!!.findViewById<AdView>(R.id.adView_frg_aboutus), data)
                    }

                    override fun noInternetConnection() {
                        progressDialog?.dismiss()
                        if (getView() == null) return
                        // Uses a warning rather than an error because the form is kept and can be
                        // sent again.
                        SnackBarutils.warning(contex, getView()!!.findViewById<AdView>(R.id.adView_frg_aboutus), getString(R.string.text_no_internet))
                    }


                })
    }


    /**
     * Cancels the pending call before super so a late callback does not run against a finished
     * fragment, and closes a dialog that is still showing.
     */
    override fun onDestroy() {
        if (apiaddContactcall != null) {
            apiaddContactcall?.cancel()
        }
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog?.dismiss()
            }
        }
        super.onDestroy()
    }
}
