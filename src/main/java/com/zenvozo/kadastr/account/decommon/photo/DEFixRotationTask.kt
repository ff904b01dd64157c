/*
 * Loads an image file on a new background thread, decodes it (downsampled when a size was set),
 * and rotates the bitmap when PhotoUtils reports a rotation for the file. When saving is enabled,
 * it also writes the rotated copy into an app cache folder. Configure the task with setSize and
 * saveRotation before calling execute; both return the task so calls can be chained. Every outcome
 * reaches the Callback on the main thread through DEMainThread. Success calls onLoaded with a file
 * and bitmap pair. A missing file, an undecodable file or an OutOfMemoryError calls onFailed with
 * a Message.
 */
package com.zenvozo.kadastr.account.decommon.photo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.zenvozo.ade.core.message.Message
import com.zenvozo.web_utils.util.bitmap.BitmapSize
import com.zenvozo.web_utils.util.bitmap.BitmapUtils
import com.zenvozo.ade.core.util.photo.PhotoUtils
import com.zenvozo.kadastr.R

import java.io.File

class DEFixRotationTask(
    filePath: String,
    context: Context
) {

    /**
     * Stays null unless setSize is called; while null, decodeBitmap decodes the image at full size
     * instead of sampling it to this size.
     */
    private var _size: BitmapSize? = null
    private var _isEnableSave = true

    private val _filePath = filePath
    /**
     * Rotated copies go to externalCacheDir/temporary/images and keep the name of the source file.
     */
    private val _cacheImagePath = File(
            File(context.externalCacheDir, "temporary").absolutePath, "images"
        ).absolutePath

    fun setSize(size: BitmapSize): DEFixRotationTask {

        _size = size

        return this
    }

    fun saveRotation(enable: Boolean): DEFixRotationTask {

        _isEnableSave = enable

        return this
    }

    /**
     * Each call starts its own Thread, so calling execute twice on one task runs two independent
     * loads.
     */
    fun execute(callback: Callback) {

        Thread {

            try {

                var file = File(_filePath)
                if (!file.exists()) {

                    showFailedLoadMessage(
                        callback, Message(
                            R.string.header_sorry, R.string.msg_failed_load_file
                        )
                    )

                    return@Thread
                }

                var bitmap = decodeBitmap(file)
                if (bitmap == null) {

                    showFailedLoadMessage(
                        callback, Message(
                            R.string.header_sorry, R.string.msg_failed_load_file
                        )
                    )

                    return@Thread
                }

                val rotation = PhotoUtils.getRotation(file)
                if (rotation != null) {

                    val newFile = File(
                        _cacheImagePath,
                        file.name
                    )

                    // The bitmap handed to onLoaded is the rotated one even when saving is
                    // disabled or fails; in that case the pair still names the unrotated original
                    // file.
                    bitmap = PhotoUtils.rotate(bitmap, rotation)!!

                    // The rotated copy replaces the original file only when it was saved
                    if (_isEnableSave && PhotoUtils.saveBitmap(bitmap, newFile)) {

                        file = newFile
                    }
                }

                // Fixed copies of the two vars are captured by the lambda posted to the main
                // thread.
                val finalFile = file
                val finalBitmap = bitmap

                DEMainThread.getInstance().post {

                    callback.onLoaded(androidx.core.util.Pair(finalFile, finalBitmap))
                }

            } catch (e: OutOfMemoryError) {

                // Only OutOfMemoryError is caught here; it is reported with the
                // no-available-memory message rather than the failed-load one.
                showFailedLoadMessage(
                    callback, Message(
                        R.string.header_sorry, R.string.msg_no_available_memory
                    )
                )
            }
        }.start()
    }

    /**
     * A null result makes execute report the failed-load message.
     */
    private fun decodeBitmap(file: File): Bitmap? {

        return if (_size != null) BitmapUtils.decodeSampled(file, _size!!)
        else BitmapFactory.decodeFile(file.absolutePath)
    }

    private fun showFailedLoadMessage(
        callback: Callback,
        message: Message
    ) {

        DEMainThread.getInstance().post {

            callback.onFailed(message)
        }
    }

    interface Callback {

        fun onFailed(message: Message)

        fun onLoaded(result: androidx.core.util.Pair<File, Bitmap>)
    }
}
