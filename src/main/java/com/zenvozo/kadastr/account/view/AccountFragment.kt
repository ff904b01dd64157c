/*
 * Shows the account as an editable list screen and forwards each user action to an
 * IAccountViewHandler that AccountBuilder creates in onCreate. The handler drives the screen
 * through the IAccountView methods at the bottom, which delegate to the private helpers.
 * accountViewApply rebuilds the list adapter, attaches a header with the rounded avatar and a
 * footer with excerpts and logout buttons, and refreshes the save button. Views are looked up in
 * onFindViews before onPostFindViews tells the handler the view has loaded, and onDestroy tells it
 * to unload. Photo picks come back through photoControllerHandlerReceive.
 */
package com.zenvozo.kadastr.account.view

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView

import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.ade.core.message.Message
import com.zenvozo.ade.ui.screen.Layout
import com.zenvozo.kadastr.R
import com.zenvozo.kadastr.account.AccountBuilder
import com.zenvozo.kadastr.account.decommon.DEFragment
import com.zenvozo.kadastr.account.decommon.photo.DEPhotoController
import com.zenvozo.kadastr.account.entity.AccountViewData
import com.zenvozo.kadastr.account.entity.AccountViewDataRow
import com.zenvozo.kadastr.account.presenter.IAccountViewHandler
import com.zenvozo.kadastr.login.interactor.ILoginOutput
import com.zenvozo.kadastr.ui.Activity

import java.io.File

@Layout(layoutName = "frg_account")
open class AccountFragment<DEActivity : Activity> : DEFragment<DEActivity>(), IAccountView<DEActivity>, DEPhotoController.IHandler {

    // -----------------------------------------------------------------------------------
    // region Creation --------------------------------------------------------------------
    open fun getBuilder() = AccountBuilder<DEActivity>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before any view callback runs, so later lifecycle and click callbacks can reach
        // it. Every use goes through a safe call, so while it is null, events are dropped
        // silently.
        handler = this.getBuilder().createViewHandler(this)
    }
    // endregion


    // -----------------------------------------------------------------------------------
    // region Private Fields --------------------------------------------------------------
    private var _data: AccountViewData? = null
    /**
     * Inflated and added to the list only on the first updateData; later calls reuse it and
     * refresh only the avatar.
     */
    private var _listHeaderView: View? = null
    private var _listFooterView: View? = null
    /**
     * Built lazily the first time progress is shown, then reused through show and cancel instead
     * of being rebuilt.
     */
    private var _progressDialog: MaterialDialog? = null
    private var _listView: ListView? = null
    private var _saveButton: View? = null
    // endregion
    

    // -----------------------------------------------------------------------------------
    // region IAccountViewHandler ---------------------------------------------------------
    open var handler: IAccountViewHandler? = null

    private val fragment: DEFragment<DEActivity>
        get() = this

    private val loginOutput: ILoginOutput
        get() = castActivity.loginResultPresenter

    /**
     * Hiding cancels the dialog if one exists. Showing reuses the existing dialog or builds a
     * non-cancelable indeterminate one, and does nothing while the fragment has no context.
     */
    private fun setProgressHidden(hidden: Boolean) {
        if (hidden == true) {
            _progressDialog?.cancel()
            return
        }
        val context = this.getContext() ?: return
        if (_progressDialog != null) {
            _progressDialog?.show()
            return
        }
        _progressDialog = MaterialDialog.Builder(context).progress(true, 0).progressIndeterminateStyle(true).cancelable(false).show()
    }

    private fun setKeyboardHidden(hidden: Boolean) {
        if (hidden) {
            castActivity.keyboardUtils.hide()
            // Hiding the keyboard alone leaves the edited field focused, so focus is cleared from
            // it as well.
            clearFocus()
        } else {
            castActivity.keyboardUtils.show()
        }
    }

    private fun updateData(data: AccountViewData?) {
        if (data == null) return
        _data = data
        updateButtons()
        val adapter = AccountListAdapter(data, castActivity)
        adapter.handler = handler
        // Header and footer are added only while missing, because ListView would stack another
        // copy on every refresh. The adapter itself is replaced on every call.
        val headerView = _listHeaderView ?: {
            val view = adapter.layoutInflater.inflate(R.layout.frg_account_list_header, null)
            _listView?.addHeaderView(view)
            this._listHeaderView = view
            view
        }()
        _listFooterView ?: {
            val view = adapter.layoutInflater.inflate(R.layout.frg_account_list_footer, null)
            view.findViewById<Button>(R.id.frg_account_list_footer_excerpts_button).setOnClickListener {
                handler?.accountViewExcerptsDidClick()
            }
            view.findViewById<Button>(R.id.frg_account_list_footer_logout_button).setOnClickListener {
                handler?.accountViewLogoutDidClick()
            }
            _listView?.addFooterView(view)
            _listFooterView = view
            view
        }()
        // The avatar falls back to a placeholder image when the data has none, and the click
        // listener is set again on each refresh.
        val imageView = headerView?.findViewById<ImageView>(R.id.frg_account_list_header_avatar_view) as ImageView
        this.getAvatar(data)?.let { imageView.setImageBitmap(it) }
        imageView.setOnClickListener {
            handler?.accountViewAvatarDidClick()
        }
        _listView?.adapter = adapter
    }

    /**
     * Save is enabled only after data has been applied and only while that data reports changes.
     */
    private fun updateButtons() {
        val data = _data
        if (data == null) {
            _saveButton?.isEnabled = false
            return
        }
        _saveButton?.isEnabled = data.isChanged
    }

    private fun presentPhotoSelection(sourceType: DEPhotoController.SourceType) {
        val controller = DEPhotoController<DEActivity>(sourceType)
        val activity = castActivity ?: return
        if (!controller.checkPermissions(activity)) return
        this.present(controller)
    }

    private fun clearFocus() {
        var rootView = _listView?.getFocusedChild()
        if (rootView == null) return
        // Walks down the chain of focused children until it reaches an EditText or a view that is
        // not a group, and clears focus only if it found an EditText.
        while (!(rootView is EditText) && rootView is ViewGroup) {
            rootView = rootView.focusedChild
        }
        (rootView as? EditText)?.clearFocus()
    }

    override fun photoControllerHandlerReceive(file: File?, errorMessage: Message?) {
        handler?.accountViewDidReceivePhoto(file, errorMessage)
    }

    /**
     * Uses the data's avatar or else the bundled placeholder, cropped to a centered round image.
     * It returns null only when the placeholder's bitmap is null.
     */
    private fun getAvatar(data: AccountViewData): Bitmap? {
        var inputBitmap = if (data.avatar != null) { data.avatar } else { (getDrawable(R.drawable.img_account_empty_avatar) as BitmapDrawable).bitmap }
        inputBitmap = inputBitmap ?: return null
        return GetRounded(inputBitmap)
    }
    // endregion

    // -----------------------------------------------------------------------------------
    // region Layout settings -----------------------------------------------------------------
    override fun onFindViews() {
        super.onFindViews()
        _listView = findViewById(R.id.frg_account_list_view)
        _saveButton = findViewById(R.id.frg_account_save_button)
        // Runs right after lookup so the button matches the current data, which leaves it disabled
        // if nothing has been applied yet.
        updateButtons()
    }

    override fun onPostFindViews(savedInstanceState: Bundle?) {
        super.onPostFindViews(savedInstanceState)
        // Fires only after onFindViews has stored the views, so handler calls back into the view
        // find the list and the save button already set.
        handler?.accountViewDidLoad()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler?.accountViewDidUnload()
    }

    override fun onSetListeners() {
        super.onSetListeners()
        findViewById<View>(R.id.frg_account_back_button).setOnClickListener { _: View? ->
            this.dismiss()
        }
        _saveButton?.setOnClickListener { _: View? ->
            handler?.accountViewSaveDidClick()
        }
        _listView?.onItemClickListener = AdapterView.OnItemClickListener { _: AdapterView<*>, _: View, i: Int, _: Long ->
            val row: AccountViewDataRow = _listView?.getItemAtPosition(i) as AccountViewDataRow? ?: return@OnItemClickListener
        }
    }
    // endregion



    // -----------------------------------------------------------------------------------
    // region IAccountView ----------------------------------------------------------------

    override fun getAccountViewFragment() = fragment
    override fun getAccountViewLoginOutput() = loginOutput
    override fun accountViewSetProgressHidden(progressHidden: Boolean) = setProgressHidden(progressHidden)
    override fun accountViewSetKeyboardHidden(keyboardHidden: Boolean) = setKeyboardHidden(keyboardHidden)
    override fun accountViewUpdateButtons() = updateButtons()
    override fun accountViewApply(data: AccountViewData?) = updateData(data)
    override fun accountViewDismiss() = dismiss()
    override fun accountViewPresentPhotoSelection(sourceType: DEPhotoController.SourceType) = presentPhotoSelection(sourceType)
    // endregion

    companion object {
        // Crops the bitmap to a centered square and rounds it into a circle
        fun GetRounded(bitmap: Bitmap): Bitmap {
            // Example: a 200x100 bitmap gives side 100 and offset abs((100-200)/2) = 50, so the
            // crop rect is (50,0,150,100). A taller bitmap shifts the rect vertically instead. The
            // side is also passed as the corner radius.
            val smallerDimension = Math.min(bitmap.width, bitmap.height)
            val excessXAxis = Math.abs((bitmap.height - bitmap.width) / 2)
            return bitmap.getRoundedCornerBitmap(smallerDimension, if (bitmap.width > bitmap.height)
                Rect(excessXAxis, 0, smallerDimension + excessXAxis, smallerDimension)
            else
                Rect(0, excessXAxis, smallerDimension, smallerDimension + excessXAxis))
        }
    }
}
