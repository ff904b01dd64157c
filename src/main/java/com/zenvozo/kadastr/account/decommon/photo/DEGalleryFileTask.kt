/*
 * Resolves an image Uri picked from the gallery to a local File, doing the work on the caller's
 * Executor. It first queries the content resolver for the display name and the data path. A data
 * path is returned directly. Otherwise the display name is used to find the content in the public
 * DCIM/Camera folder, or to copy it there. All results reach the Callback on the main thread
 * through DEMainThread, as onLoaded(file) or onFailed().
 */
package com.zenvozo.kadastr.account.decommon.photo

import android.net.Uri
import android.os.Environment
import android.provider.MediaStore

import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.core.httpmanagerutils.util.stream.StreamUtils

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.Executor

class DEGalleryFileTask {

    fun execute(
        selectedImage: Uri?,
        executor: Executor,
        callback: Callback
    ) {

        executor.execute {

            // Both are declared outside the try so the code after it can choose between the path,
            // the name-based fallback and failure.
            var path: String? = null
            var fileName: String? = null

            try {

                val filePathColumn =
                    arrayOf(MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA)

                if (selectedImage == null) {

                    onFailed(callback)
                    return@execute
                }

                val cursor = ADE.getContentResolver()
                    .query(selectedImage, filePathColumn, null, null, null)
                if (cursor == null) {

                    onFailed(callback)
                    return@execute
                }

                // Only the first row of the query result is read.
                cursor.moveToFirst()

                fileName = cursor.getString(cursor.getColumnIndex(filePathColumn[0]))

                // A failure reading the data column leaves path null but keeps fileName, so the
                // name-based fallback still runs.
                try {

                    val columnIndex = cursor.getColumnIndex(filePathColumn[1])
                    path = cursor.getString(columnIndex)
                    cursor.close()

                } catch (e: Exception) {

                    // Without a direct path the file is looked up by its display name
                }

            } catch (e: Exception) {

                // Any failure in the query or in reading the display name clears fileName; with
                // path also null, this ends in onFailed.
                fileName = null
            }

            if (path != null) {

                onLoaded(File(path), callback)
            } else if (fileName != null) {

                // Fall back to a copy of the content inside the public camera folder
                val downloadDir =
                    File(
                        Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM
                        ), "Camera"
                    )

                val file = File(downloadDir, fileName)
                // Rejects display names that resolve outside the folder; for example, "../x.jpg"
                // canonicalizes to DCIM/x.jpg, which lacks the "Camera/" prefix.
                if (!isInside(downloadDir, file)) {

                    onFailed(callback)
                } else if (!file.exists()) {

                    if (!download(selectedImage, file)) {

                        onFailed(callback)
                    } else {

                        onLoaded(file, callback)
                    }
                } else {

                    // An existing file with the same name is reused without copying.
                    onLoaded(file, callback)
                }
            } else {

                onFailed(callback)
            }
        }
    }

    /**
     * The separator is appended so that a sibling such as DCIM/Camera2/x.jpg does not pass just
     * because its path starts with DCIM/Camera.
     */
    private fun isInside(baseDir: File, file: File): Boolean {

        return try {

            file.canonicalPath.startsWith(baseDir.canonicalPath + File.separator)
        } catch (e: IOException) {

            false
        }
    }

    private fun download(selectedImage: Uri?, outputFile: File): Boolean {

        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        return try {

            // createNewFile returns false when the file already exists; throwing routes that case
            // to the failure branch.
            if (!outputFile.createNewFile()) {

                throw FileNotFoundException()
            }

            inputStream = StreamUtils.createStream(ADE.getContext(), selectedImage)
            outputStream = FileOutputStream(outputFile)
            StreamUtils.write(inputStream, outputStream, 0, true)

            return true
        } catch (e: Exception) {

            // Removes a partial copy so a later call does not find it through the exists check and
            // treat it as complete.
            outputFile.delete()

            false
        } finally {

            // Both streams are closed on success and on failure.
            StreamUtils.close(inputStream)
            StreamUtils.close(outputStream)
        }
    }

    private fun onLoaded(
        file: File,
        callback: Callback
    ) {

        DEMainThread.getInstance().post {

            callback.onLoaded(file)
        }
    }

    private fun onFailed(callback: Callback) {

        DEMainThread.getInstance().post {

            callback.onFailed()
        }
    }

    interface Callback {

        fun onFailed()

        fun onLoaded(file: File)
    }
}
