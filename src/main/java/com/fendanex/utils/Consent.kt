/*
 * Drives the User Messaging Platform consent flow: init fetches the consent status, then shows the
 * consent form only when the library requires one, logging failures as warnings instead of
 * throwing. getInstance lazily creates one shared Consent, independent of init.
 */
package com.fendanex.utils

import android.app.Activity
import android.util.Log
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

class Consent {
    companion object {
        private const val TAG = "Consent"

        private var instance: Consent? = null
        /**
         * Assigned only in init; reading it before init throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var consentInformation: ConsentInformation

        fun getInstance(): Consent {
            if (instance == null) {
                instance = Consent()
            }
            return instance!!
        }

        fun init(activity: Activity) {
            val params = ConsentRequestParameters.Builder()
                .build()

            consentInformation = UserMessagingPlatform.getConsentInformation(activity)
            consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                {
                    // Runs only after the status update succeeds; its form error is nullable,
                    // hence the safe calls.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        activity
                    ) { loadAndShowError ->
                        val errorMessage = String.format("%s: %s", loadAndShowError?.errorCode, loadAndShowError?.message)
                        Log.w(TAG, errorMessage)
                    }
                },
                { requestConsentError ->
                    val errorMessage = String.format("%s: %s", requestConsentError.errorCode, requestConsentError.message)
                    // Update failures are only logged, so no form is shown.
                    Log.w(TAG, errorMessage)
                })
        }
    }
}
