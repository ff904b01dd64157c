/*
 * Lazily created singleton that posts Runnables to a Handler bound to the main Looper; the
 * background tasks in this package use it to deliver their callbacks on the main thread.
 */
package com.zenvozo.kadastr.account.decommon.photo

import android.os.Handler
import android.os.Looper

class DEMainThread private constructor() {

    private val handler = Handler(Looper.getMainLooper())

    fun post(runnable: Runnable) {

        handler.post(runnable)
    }

    companion object {

        private var mainThread: DEMainThread? = null

        fun getInstance(): DEMainThread {

            if (mainThread == null) {

                mainThread = DEMainThread()
            }

            return mainThread!!
        }
    }
}
