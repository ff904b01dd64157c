/*
 * Shows account-screen dialogs and navigation on behalf of a fragment held through a weak
 * reference. Each method first resolves that fragment's context or activity. When the fragment is
 * gone, methods with a completion answer at once with null or false, and the others do nothing.
 * Dialog choices come back through the completion lambdas, so callers get results after the user
 * taps. wFragment must be assigned before any call, or nothing is shown.
 */
package com.zenvozo.kadastr.account.router

import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.ade.core.ADE
import com.zenvozo.kadastr.R
import com.zenvozo.kadastr.account.decommon.DEFragment
import com.zenvozo.kadastr.account.decommon.photo.DEPhotoController
import com.zenvozo.kadastr.orderlist.OrderListBuilder
import com.zenvozo.kadastr.ui.Activity
import java.lang.ref.WeakReference

class AccountRouter<DEActivity: Activity>: IAccountRouter {

    /**
     * Weak so the router does not keep a destroyed fragment alive; while it is null or cleared,
     * every method takes its early-exit path.
     */
    var wFragment: WeakReference<DEFragment<DEActivity>>? = null

    /**
     * The result is MakePhoto, FromGallery or null; null comes both from the delete item and from
     * a missing context.
     */
    override fun accountRouterPresentPhotoSelection(completion: (type: DEPhotoController.SourceType?) -> Unit) {
        val fragment = this.wFragment?.get()
        val context = fragment?.context
        if (context == null) {
            completion(null)
            return
        }

        MaterialDialog.Builder(context)
            .title(R.string.account_avatar_choose_title)
            .negativeText(R.string.cancel)
            .items(arrayListOf(
                ADE.getString(R.string.account_avatar_make_photo),
                ADE.getString(R.string.account_avatar_from_gallery),
                ADE.getString(R.string.account_avatar_delete)
            ))
            .itemsCallback { dialog, itemView, position, text ->
                val answer =
                    if (text == ADE.getString(R.string.account_avatar_make_photo)) {
                        DEPhotoController.SourceType.MakePhoto
                    } else if (text == ADE.getString(R.string.account_avatar_from_gallery)) {
                        DEPhotoController.SourceType.FromGallery
                    } else {
                        null
                    }
                completion(answer)
            }.show()
    }

    /**
     * Shows a dialog with one OK button; nothing is reported back when it closes.
     */
    override fun accountRouterPresent(errorMessage: String) {
        val fragment = this.wFragment?.get()
        val context = fragment?.context
        if (context == null) {
            return
        }

        MaterialDialog.Builder(context)
            .title(R.string.header_sorry)
            .content(errorMessage)
            .positiveText(R.string.ok)
            .show()
    }

    /**
     * Only the two buttons call completion: Proceed gives true and Cancel gives false.
     */
    override fun accountRouterPresentQuestion(question: String, completion: (Boolean) -> Unit) {
        val fragment = this.wFragment?.get()
        val context = fragment?.context
        if (context == null) {
            completion(false)
            return
        }

        MaterialDialog.Builder(context)
            .title(question)
            .positiveText(R.string.account_proceed)
            .negativeText(R.string.cancel)
            .onPositive { _, _ -> completion(true) }
            .onNegative { _, _ -> completion(false) }
            .show()
    }

    /**
     * Needs the fragment's activity rather than its context, because the fragment manager comes
     * from the activity.
     */
    override fun accountRouterPresentExcerpts() {
        val fragment = this.wFragment?.get()
        val activity = fragment?.castActivity
        if (activity == null) {
            return
        }

        val orderListFragment =
            OrderListBuilder<DEActivity>()
                .createView()
                .orderListViewFragment

        val fragmentManager = activity.supportFragmentManager
        // Because it uses add rather than replace, the order list is layered over whatever
        // act_main_help_fragment already holds. The tag is the class's toString, i.e. "class "
        // plus the qualified name, and no back-stack entry is recorded.
        fragmentManager
            .beginTransaction()
            .setCustomAnimations(
                R.anim.act_slide_in_left,
                R.anim.act_slide_out_left
            )
            .add(
                R.id.act_main_help_fragment,
                orderListFragment,
                orderListFragment.javaClass.toString()
            )
            .commit()
    }
}
