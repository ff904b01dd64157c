/*
 * Shows the review UI on an activity held through a weak reference. Each method returns silently
 * when the reference is unset or the activity has been collected. The like dialog maps the tapped
 * item's text back to true, false or null, logs an analytics event and calls the completion. The
 * store review is delegated to the activity, and the questionnaire is added as a fragment.
 */
package com.zenvozo.kadastr.review.router

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.ade.core.ADE
import com.zenvozo.kadastr.R
import com.zenvozo.kadastr.account.decommon.DEFragment
import com.zenvozo.kadastr.questionary.QuestionaryBuilder
import com.zenvozo.kadastr.questionary.entity.QuestionsContent
import com.zenvozo.kadastr.ui.Activity
import java.lang.ref.WeakReference

internal class ReviewRouter<DEActivity : Activity> : IReviewRouter
{
    // A weak reference keeps the router from holding the activity alive. It must be assigned
    // before any call has an effect.
    var weakActivity : WeakReference<DEActivity>? = null

    private fun logEvent(event: String)
    {
        // Events are logged only while the activity is still reachable.
        weakActivity?.get()?.firebaseAnalytics?.logEvent(event, Bundle())
    }

    override fun reviewRouterPresentLikeQuestion(completion: (Boolean?) -> Unit)
    {
        val activity : DEActivity
        if (this.weakActivity == null) { return }
        else { activity = this.weakActivity!!.get() ?: return }

        val like : String = ADE.getString(R.string.review_like)
        val dislike : String = ADE.getString(R.string.review_dislike)
        val cancel : String = ADE.getString(R.string.cancel)

        val items : ArrayList<String> =
                arrayListOf(like, dislike, cancel)

        val dialog : MaterialDialog.Builder =
                MaterialDialog.Builder(activity)

        // Touching outside does not dismiss the dialog, so the answer normally comes through an
        // item tap.
        dialog.canceledOnTouchOutside(false)
        dialog.title(R.string.review_title)
        dialog.items(items)

        // Matching uses the displayed text. If the like and dislike strings were equal, the first
        // branch would always win.
        dialog.itemsCallback { _, _, _, sequence ->
            if (sequence.equals(like))
            {
                logEvent("app_like_yes")
                completion(true)
            }
            else if (sequence.equals(dislike))
            {
                logEvent("app_like_no")
                completion(false)
            }
            else if (sequence.equals(cancel))
            {
                logEvent("app_like_cancel")
                completion(null)
            }
        }

        dialog.show()
    }

    override fun reviewRouterPresentGooglePlayReview()
    {
        val activity : DEActivity
        if (this.weakActivity == null) { return }
        else { activity = this.weakActivity!!.get() ?: return }

        // How the review is shown is left entirely to the activity.
        activity.presentInAppReview()
    }

    override fun reviewRouterPresentQuestinary(content: QuestionsContent)
    {
        val activity : DEActivity
        if (this.weakActivity == null) { return }
        else { activity = this.weakActivity!!.get() ?: return }

        // A new questionnaire fragment is built from `content` on every call.
        val questionaryViewFragment : DEFragment<DEActivity> =
                QuestionaryBuilder<DEActivity>().createView(content).questionaryViewFragment

        val fragmentManager : FragmentManager =
                activity.supportFragmentManager
        val transaction : FragmentTransaction =
                fragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.act_slide_in_left, R.anim.act_slide_out_left)
        // The fragment is added on top of the container rather than replacing it, tagged with its
        // class name and with no back stack entry.
        transaction.add(
                R.id.act_main_help_fragment,
                questionaryViewFragment,
                questionaryViewFragment.javaClass.toString())
        transaction.commit()
    }
}
