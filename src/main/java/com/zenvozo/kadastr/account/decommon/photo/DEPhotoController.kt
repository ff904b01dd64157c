/*
 * Intent controller that starts either camera capture or a gallery pick, then turns the returned
 * result into a File for the fragment. For MakePhoto, createIntent must run before
 * handleActivityResult, because it chooses the target file and stores it in _newPhotoFile. Gallery
 * results first go through DEGalleryFileTask to resolve the Uri. Both sources then pass through
 * DEFixRotationTask. A fragment that implements IHandler receives the file or null, plus an
 * optional Message. The handler is held weakly across the asynchronous steps, so a result that
 * arrives after the handler has been collected is dropped.
 */
package com.zenvozo.kadastr.account.decommon.photo

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore

import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import com.zenvozo.ade.core.message.Message
import com.zenvozo.kadastr.R
import com.zenvozo.kadastr.account.decommon.DEFragment
import com.zenvozo.kadastr.account.decommon.DEIntentController
import com.zenvozo.kadastr.ui.Activity
import com.google.gson.annotations.SerializedName

import java.io.File
import java.io.Serializable
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

open class DEPhotoController<DEActivity : Activity>(
    sourceType: SourceType
) : DEIntentController<DEActivity>(
    sourceType.requestCode
) {

    /**
     * SerializedName fixes the Gson key names of these fields.
     */
    @SerializedName("_sourceType")
    private val _sourceType = sourceType

    /**
     * Set by createIntent for MakePhoto, cleared for FromGallery, and read back in
     * handleActivityResult.
     */
    @SerializedName("_newPhotoFile")
    private var _newPhotoFile: File? = null

    override fun createIntent(context: Context): Intent {

        return createIntent(context, _sourceType)
    }

    override fun handleActivityResult(
        fragment: DEFragment<DEActivity>,
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ) {

        // The superclass always sees the result before the filters below run.
        super.handleActivityResult(fragment, requestCode, resultCode, intent)

        if (resultCode != android.app.Activity.RESULT_OK) {

            return
        }

        // Only this controller's code counts: 7777 for MakePhoto, 8888 for FromGallery.
        if (requestCode != _sourceType.requestCode) {

            return
        }

        // A fragment that does not implement IHandler gets no callback at all.
        val handler = fragment as? IHandler ?: return

        val context = fragment.context
        // Async callbacks use the weak reference; if it has been cleared, the result is silently
        // dropped.
        val wHandler = WeakReference(handler)

        when (_sourceType) {

            SourceType.MakePhoto -> {

                val newPhotoFile = _newPhotoFile ?: run {

                    handler.photoControllerHandlerReceive(null, null)

                    return
                }

                // createIntent only names the file and never creates it, so it exists only if the
                // camera wrote its output there. Otherwise the handler gets (null, null) with no
                // message.
                if (!newPhotoFile.exists()) {

                    handler.photoControllerHandlerReceive(null, null)

                    return
                }

                handlePhoto(newPhotoFile.path, context, wHandler)
            }

            SourceType.FromGallery -> {

                val photoURI = intent?.data

                if (photoURI == null) {

                    handler.photoControllerHandlerReceive(null, null)

                    return
                }

                val task = DEGalleryFileTask()

                // Each gallery result uses a fresh cached thread pool as the executor.
                val service = Executors.newCachedThreadPool()

                task.execute(
                    photoURI, service, object : DEGalleryFileTask.Callback {

                        override fun onLoaded(file: File) {

                            // Gallery files get the same rotation fix as camera photos.
                            handlePhoto(file.path, context, wHandler)
                        }

                        override fun onFailed() {

                            val message = Message(
                                R.string.header_sorry, R.string.msg_failed_load_media
                            )

                            wHandler.get()?.photoControllerHandlerReceive(null, message)
                        }
                    })
            }
        }
    }

    /**
     * A null context ends in (null, null). Otherwise the rotation task runs with default settings,
     * meaning a full-size decode with saving enabled. Only the resulting file is passed on; the
     * decoded bitmap is not.
     */
    private fun handlePhoto(
        filePath: String,
        context: Context?,
        handler: WeakReference<IHandler>
    ) {

        if (context == null) {

            handler.get()?.photoControllerHandlerReceive(null, null)

            return
        }

        DEFixRotationTask(filePath, context)
            .execute(object : DEFixRotationTask.Callback {

                override fun onLoaded(result: androidx.core.util.Pair<File, Bitmap>) {

                    // May be the rotated copy in the external cache rather than the original file.
                    handler.get()?.photoControllerHandlerReceive(result.first, null)
                }

                override fun onFailed(message: Message) {

                    handler.get()?.photoControllerHandlerReceive(null, message)
                }
            })
    }

    /**
     * Returns true only when CAMERA and WRITE_EXTERNAL_STORAGE are both granted. Otherwise it
     * requests both permissions under this controller's request code and returns false, so the
     * caller must wait for the permission result before starting the intent.
     */
    fun checkPermissions(activity: Activity): Boolean {

        return if (ActivityCompat.checkSelfPermission(

                activity,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED &&

            ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {

            true
        } else {

            ActivityCompat.requestPermissions(
                activity,

                arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),

                requestCode
            )
            false
        }
    }

    private fun createIntent(context: Context, sourceType: SourceType): Intent {

        return when (sourceType) {

            SourceType.MakePhoto -> {

                // The photo goes into cacheDir/images and is named by a timestamp in the
                // resource's format plus ".png". Two intents created within the same timestamp
                // unit therefore share a file name.
                val photoDir = File(context.cacheDir, "images")
                photoDir.mkdirs()

                val dateFormat = context.getString(R.string.act_photo_date_format)
                val timeStamp: String =
                    SimpleDateFormat(dateFormat, Locale.getDefault()).format(Date())

                val newPhotoFile = File(photoDir, "$timeStamp.png")
                // Stored so that handleActivityResult knows where the camera was asked to write.
                _newPhotoFile = newPhotoFile

                createMakePhotoIntent(newPhotoFile, context)
            }

            SourceType.FromGallery -> {

                _newPhotoFile = null
                Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply {

                    type = "image/*"
                }
            }
        }
    }

    private fun createMakePhotoIntent(photoFile: File, context: Context): Intent {

        val photoURI: Uri

        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // The authority, packageName plus ".file_provider", must match a FileProvider configured
        // for the app, or getUriForFile throws.
        photoURI = FileProvider.getUriForFile(
            context.applicationContext,
            ("${context.applicationContext.packageName}.file_provider"),
            photoFile
        )

        // Every camera app that may handle the intent needs access to the output file
        context.packageManager.queryIntentActivities(
            takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY
        ).forEach {

            context.grantUriPermission(
                it.activityInfo.packageName,
                photoURI,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }

        // EXTRA_OUTPUT asks the camera to write the full image to this Uri.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)

        return takePictureIntent
    }

    enum class SourceType : Serializable {

        MakePhoto, FromGallery;

        /**
         * Passed to DEIntentController in the constructor and compared again in
         * handleActivityResult.
         */
        val requestCode: Int
            get() {
                return when (this) {
                    MakePhoto -> 7777
                    FromGallery -> 8888
                }
            }
    }

    interface IHandler {

        /**
         * file is null on every failure. errorMessage is also null when there is no message to
         * show, as for a missing camera file, a null context or missing intent data.
         */
        fun photoControllerHandlerReceive(file: File?, errorMessage: Message?)
    }
}
