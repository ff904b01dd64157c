/*
 * A fragment base that launches intents through controller objects and keeps each launched
 * controller until a result with its request code arrives. The pending list goes into the saved
 * state and is read back both in onCreate and in onViewStateRestored, so controllers survive
 * recreation. It also logs analytics events through the host activity and removes itself with a
 * slide animation.
 */
package com.zenvozo.kadastr.account.decommon

import android.content.Intent
import android.os.Bundle
import com.zenvozo.ade.ui.screen.Fragment
import com.zenvozo.kadastr.R

open class DEFragment<DEActivity : com.zenvozo.kadastr.ui.Activity> : Fragment<DEActivity>() {

    private val controllersKey: String
        get() = "_controllers"

    private var _controllers : ArrayList<DEIntentController<DEActivity>> = arrayListOf()

    open fun present(controller: DEIntentController<DEActivity>) {
        val context = context ?: return
        // Nothing is launched or tracked when the fragment has no context or the controller
        // returns no intent.
        val intent = controller.createIntent(context) ?: return
        startActivityForResult(intent, controller.requestCode)
        // The controller is added after the launch call and stays until a matching result reports
        // it handled.
        _controllers.add(controller)
    }

    open fun logEvent(event: String) {
        val firebaseAnalytics = castActivity.firebaseAnalytics
        // Every event is sent with an empty parameter bundle.
        val params = Bundle()
        firebaseAnalytics.logEvent(event, params)
    }

    open fun dismiss() {
        val activity = castActivity

        // The custom animations must be set before remove so they apply to this removal.
        activity.supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                R.anim.act_slide_in_right,
                R.anim.act_slide_out_right
            )
            .remove(this)
            .commit()
    }

    private fun restoreControllers(savedInstanceState: Bundle?) {
        // The cast checks only for ArrayList, not element types; a null bundle or another value
        // keeps the controllers held, e.g. when the view is recreated from the back stack.
        _controllers = savedInstanceState?.getSerializable(controllersKey) as? ArrayList<DEIntentController<DEActivity>> ?: _controllers
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        restoreControllers(savedInstanceState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        restoreControllers(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saving needs every controller, and every field it holds, to be Serializable.
        outState.putSerializable(controllersKey, _controllers)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Controllers that handled the result are dropped
        _controllers = _controllers.filter{ !it.onActivityResult(this, requestCode, resultCode, data) }.toCollection(arrayListOf())
    }
}
