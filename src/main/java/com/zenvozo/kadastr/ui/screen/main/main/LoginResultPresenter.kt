/*
 * Shows the outcome of each login step on MainActivity: a progress dialog while loading, a notice
 * while email confirmation is pending, and toasts for success and failure. Most callbacks first
 * hide any progress dialog and then return if the weakly held activity is gone. Callbacks that
 * arrive after the activity has been collected therefore only clear the dialog.
 */
package com.zenvozo.kadastr.ui.screen.main.main

import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.kadastr.R
import com.zenvozo.kadastr.account.entity.AccountEntity
import com.zenvozo.kadastr.login.interactor.ILoginOutput
import java.lang.ref.WeakReference

open class LoginResultPresenter : ILoginOutput {

	/**
	 * A weak reference keeps the presenter from holding the activity alive, and it must be set for
	 * any callback to show something.
	 */
	open var activity: WeakReference<MainActivity>? = null
	open var contextType: LoginContextType = LoginContextType.None

	private var _progressDialog: MaterialDialog? = null

	override fun loginOutputDidFinish() {
		hideProgress()
		val activity = activity?.get() ?: return
		// None only toasts success, while Excerpts and Account go back to that section through
		// legendFragment.
		when (contextType) {
			LoginContextType.None -> {
				Toast.makeText(activity, R.string.login_success, Toast.LENGTH_SHORT).show()
			}
			LoginContextType.Excerpts,
			LoginContextType.Account -> {
				activity.legendFragment?.presentFragment(contextType)
			}
		}
	}

	override fun loginOutputDidStartPending() {
		hideProgress()
		val activity = activity?.get() ?: return
		MaterialDialog.Builder(activity)
				.title(R.string.login_email_pending)
				.positiveText(R.string.ok)
				.show()
	}

	override fun loginOutputDidStartLoad() {
		hideProgress()
		val activity = activity?.get() ?: return
		// The dialog is built once and reused, because hideProgress only cancels it and never
		// clears the field.
		val progressDialog = _progressDialog
		if (progressDialog != null) {
			progressDialog.show()
		} else {
			_progressDialog = MaterialDialog.Builder(activity)
					.progress(true, 0)
					.progressIndeterminateStyle(true)
					.cancelable(false)
					.show()
		}
	}

	override fun loginOutputDidFail(errorMessage: String?) {
		hideProgress()

		val activity = activity?.get() ?: return
		// A null message falls back to the generic login_error text.
		if (errorMessage == null) {
			Toast.makeText(activity, R.string.login_error, Toast.LENGTH_LONG).show()
		} else {
			Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show()
		}
	}

	override fun loginOutputDidInfoChange(entity: AccountEntity) {
		// Unlike the other callbacks, this leaves the progress dialog as it is.
		activity?.get()?.legendFragment?.updateHeader(entity)
	}

	private fun hideProgress() {
		_progressDialog?.cancel()
	}
}
