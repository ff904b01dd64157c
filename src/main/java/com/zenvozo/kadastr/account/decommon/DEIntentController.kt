/*
 * A serializable base for one intent launch. Subclasses build the intent and handle its result.
 * onActivityResult runs the handler only for its own request code and returns true, so the
 * fragment drops it.
 */
package com.zenvozo.kadastr.account.decommon

import android.content.Context
import android.content.Intent
import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class DEIntentController<DEActivity : com.zenvozo.kadastr.ui.Activity>(requestCode: Int) : Serializable {

    companion object {
        private const val serialVersionUid: Long = 453
    }

    @SerializedName("_requestCode")
    private val _requestCode: Int = requestCode

    val requestCode: Int
        get() = _requestCode

    open fun createIntent(context: Context): Intent? { return null }

    open fun handleActivityResult(fragment: DEFragment<DEActivity>, requestCode: Int, resultCode: Int, intent: Intent?) { }

    fun onActivityResult(fragment: DEFragment<DEActivity>, requestCode: Int, resultCode: Int, intent: Intent?): Boolean {
        // For example, a controller made with 7 ignores a result for 8 and returns false, so it
        // stays pending.
        if (requestCode != _requestCode)
            return false

        handleActivityResult(fragment, requestCode, resultCode, intent)
        return true
    }
}
