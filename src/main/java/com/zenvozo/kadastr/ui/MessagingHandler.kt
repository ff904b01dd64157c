/*
 * Turns incoming push messages into in-app prompts. onMessageReceived packs the redirect_url data
 * value and an AlertData into a broadcast intent, and handleBroadcast shows that as either a
 * confirm-to-open-page dialog or a title/body alert. When the app starts from a notification,
 * createActivityIntent reads the same keys from the splash intent's extras and routes to
 * WebActivity or MainActivity. handleMainActivityIntent then shows any attached alert once.
 * AlertData is the title/body pair passed between these steps, with an empty string standing for a
 * missing field.
 */
package com.zenvozo.kadastr.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.URLUtil
import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.kadastr.R
import com.zenvozo.kadastr.ui.screen.WebActivity
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity
import com.google.firebase.messaging.RemoteMessage
import java.io.Serializable

class MessagingHandler {

	/**
	 * The constant names are used through .name as keys in both the push data map and the launch
	 * extras, so renaming a constant changes the key that is looked up.
	 */
	enum class PayloadKey {
		redirect_url,
		title,
		body,
	}

	/**
	 * Serializable so it can be stored as an intent extra and read back with getSerializableExtra.
	 */
	class AlertData : Serializable {
		val title: String
		val body: String

		/**
		 * Counts as empty only when both fields are empty, so a title with no body still shows.
		 */
		fun isEmpty(): Boolean {
			return title.length == 0 && body.length == 0
		}

		constructor(bundle: Bundle?) {
			this.title = bundle?.getString(PayloadKey.title.name) ?: ""
			this.body = bundle?.getString(PayloadKey.body.name) ?: ""
		}

		constructor(data: Map<String, String>) {
			this.title = data[PayloadKey.title.name] ?: ""
			this.body = data[PayloadKey.body.name] ?: ""
		}

		constructor(notification: RemoteMessage.Notification?) {
			this.title = notification?.title ?: ""
			this.body = notification?.body ?: ""
		}
	}

	companion object {

		const val TAG = "KadastrMessaging"

		const val PUSH_ACTION = "KadastrMessaging.push_action"
		const val PUSH_REDIRECT_URL = "KadastrMessaging.push_redirect_url"
		const val PUSH_ALERT_DATA = "KadastrMessaging.push_alert_data"

		fun onMessageReceived(remoteMessage: RemoteMessage, context: Context) {
			val intent = Intent()
			intent.action = PUSH_ACTION
			// A missing redirect_url stores a null extra, which handleBroadcast reads back as an
			// empty string and treats as no redirect.
			intent.putExtra(PUSH_REDIRECT_URL, remoteMessage.data.get(PayloadKey.redirect_url.name))
			// getAlertData may return null, and presentAlertData then shows nothing.
			intent.putExtra(PUSH_ALERT_DATA, getAlertData(remoteMessage))
			context.sendBroadcast(intent)
		}

		fun createActivityIntent(splashIntent: Intent, packageContext: Context): Intent {
			val extras = splashIntent.getExtras()
			val redirectUrl = extras?.getString(PayloadKey.redirect_url.name) ?: ""
			// An https redirect, as the app's pushes carry, wins, and any title or body in the same
			// extras is dropped; any other address opens the main screen.
			if (URLUtil.isHttpsUrl(redirectUrl)) {
				val webIntent = Intent(packageContext, WebActivity::class.java)
				webIntent.putExtra(WebActivity.INTENT_KEY_URL_TEMPLATE_KEY, redirectUrl)
				webIntent.putExtra(WebActivity.INTENT_KEY_IS_CLEAR_COOKIES, true)
				return webIntent
			} else {
				val mainIntent = Intent(packageContext, MainActivity::class.java)
				val alertData = AlertData(extras)
				if (!alertData.isEmpty()) {
					mainIntent.putExtra(PUSH_ALERT_DATA, alertData)
				}
				return mainIntent
			}
		}

		fun handleMainActivityIntent(intent: Intent, context: Context) {

			val alertData = intent.getSerializableExtra(PUSH_ALERT_DATA) as? AlertData
			// Removing the extra after reading it means a second call with the same intent finds
			// nothing and shows no repeat alert.
			intent.removeExtra(PUSH_ALERT_DATA)

			presentAlertData(alertData, context)
		}

		fun handleBroadcast(intent: Intent, context: Context) {
			val redirectUrl = intent.getStringExtra(PUSH_REDIRECT_URL) ?: ""

			// Any non-empty redirect opens the confirm dialog here; only the positive button
			// starts WebActivity, and then with cookie clearing requested.
			if (redirectUrl.length > 0) {
				MaterialDialog.Builder(context)
						.content(R.string.push_dialog_content)
						.negativeText(R.string.cancel)
						.positiveText(R.string.ok)
						.onPositive { dialog, which ->
							val webIntent = Intent(context, WebActivity::class.java)
							webIntent.putExtra(WebActivity.INTENT_KEY_URL_TEMPLATE_KEY, redirectUrl)
							webIntent.putExtra(WebActivity.INTENT_KEY_IS_CLEAR_COOKIES, true)
							context.startActivity(webIntent)
						}
						.build()
						.show()
			} else {
				// A redirect takes priority, so an alert carried in the same broadcast is not
				// shown.
				val alertData = intent.getSerializableExtra(PUSH_ALERT_DATA) as? AlertData
				presentAlertData(alertData, context)
			}
		}

		private fun presentAlertData(alertData: AlertData?, context: Context) {
			// A null or empty AlertData shows no dialog.
			alertData?.let {
				if (it.isEmpty()) {
					return
				}
				val dialog = MaterialDialog.Builder(context)
						.title(it.title)
						.content(it.body)
						.positiveText(R.string.ok)
						.build()
				dialog.show()
			}
		}

		// Prefers the data payload, falls back to the notification payload
		private fun getAlertData(remoteMessage: RemoteMessage): AlertData? {
			val payload = remoteMessage.data
			var alertData = AlertData(payload)
			if (!alertData.isEmpty()) {
				return alertData
			}
			val notification = remoteMessage.notification
			alertData = AlertData(notification)
			if (!alertData.isEmpty()) {
				return alertData
			}
			return null
		}
	}
}
