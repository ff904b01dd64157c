/*
 * Wraps a user profile for the editing screen, keeping the original values beside the edits so
 * that only changes go back to the server. The constructor takes the rows and the original Base64
 * avatar from UserInfo. The screen then edits each row's currentValue and assigns avatar.
 * isChanged compares the edits with the originals, and userInfo builds a UserInfo holding only the
 * changed fields, plus an Avatar when the picture was touched. The class is Serializable and its
 * fields carry Gson names, so the whole object can be stored and restored.
 */
package com.zenvozo.kadastr.account.entity

import android.graphics.Bitmap
import android.util.Base64

import com.zenvozo.web_utils.util.bitmap.BitmapUtils
import com.google.gson.annotations.SerializedName

import java.io.ByteArrayOutputStream
import java.io.Serializable

class AccountViewData(newInfo: AccountEntity.UserInfo): Serializable
{
    //region constants
    companion object
    {
        private const val serialVersionUid = 1113L
    }
    //endregion

    //region models
    @SerializedName("rows") val rows: Array<AccountViewDataRow> = newInfo.rows

    /** Двоичные данные аватара */
    @SerializedName("_base64") private val _base64: String? = newInfo.avatar?.data

    /** Новые двоичные данные аватара */
    @SerializedName("_newBase64") private var _newBase64: String? = null

    /** Флаг, указывающий, что установлен новый аватар */
    @SerializedName("_newImageDidSet") private var _newImageDidSet: Boolean = false

    /** Изображение Аватар. После записи null в поле возвращается null. */
    public var avatar: Bitmap?
        get()
        {
            // New data wins once the avatar was touched; if that touch was a removal, _newBase64
            // is null and the getter returns null even though an original avatar exists.
            val base = if (_newImageDidSet) _newBase64 else _base64
            base ?: return null
            //TODO: перенести декодинг в асинхронную функцию
            return BitmapUtils.decodeBase64(base)
        }
        set(newValue)
        {
            if (newValue != null)
            {
                _newBase64 = encodeToBase64(newValue)
                _newImageDidSet = true
            }
            else
            {
                // Clearing counts as a change only when there was an original: with _base64 null,
                // setting a picture and then null resets the flag, so isChanged and userInfo
                // ignore the avatar.
                _newImageDidSet = if (_base64 != null) true else false
                _newBase64 = null
            }
        }

    /** Флаг, указывающий, что данные были изменены */
    @get:JvmName("getIsChanged")
    val isChanged: Boolean get()
    {
        if (_newImageDidSet)
            return true
        for (row in rows)
            if (row.currentValue != row.sourceValue)
                return true
        return false
    }

    /** Модель данных пользователя для передачи в API. Если данные не менялись - ничего не возвращает. */
    val userInfo: AccountEntity.UserInfo?
        get()
        {
            // Returns null rather than an empty UserInfo when nothing differs, so a caller can
            // skip the request.
            if (!isChanged)
                return null

            val changes = AccountEntity.UserInfo()
            for (row in rows)
            {
                // Only rows whose text differs are copied; the other fields stay as the UserInfo()
                // constructor leaves them.
                if (row.currentValue != row.sourceValue)
                    when (row.rowType)
                    {
                        AccountViewDataRow.RowType.FirstName ->
                        {
                            changes.firstName = row.currentValue
                        }
                        AccountViewDataRow.RowType.LastName ->
                        {
                            changes.lastName = row.currentValue
                        }
                        AccountViewDataRow.RowType.Email ->
                        {
                            changes.email = row.currentValue
                        }
                    }
            }

            if (_newImageDidSet)
            {
                val avatar: AccountEntity.UserInfo.Avatar = AccountEntity.UserInfo.Avatar()
                val base64: String? = _newBase64
                if (base64 != null)
                {
                    // TODO: mime type в зависимости от превью.
                    avatar.mimeType = "image/jpeg"
                    avatar.data = base64
                }
                else
                {
                    // A removed avatar is sent as an Avatar with an empty mimeType and no data
                    // set.
                    avatar.mimeType = ""
                }
                changes.avatar = avatar
            }

            return changes
        }
    //endregion

    //region data saving
    /** Возвращает двоичные данные JPEG изображения в Base64 */
    private fun encodeToBase64(image: Bitmap): String
    {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // The picture is always encoded as JPEG at quality 75, which matches the mimeType that
        // userInfo declares.
        image.compress(Bitmap.CompressFormat.JPEG, 75, byteArrayOutputStream)
        val byteArray = byteArrayOutputStream.toByteArray()

        return Base64.encodeToString(byteArray, Base64.DEFAULT)
    }
    //endregion
}
