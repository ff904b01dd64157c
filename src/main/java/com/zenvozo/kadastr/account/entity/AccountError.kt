package com.zenvozo.kadastr.account.entity

import com.zenvozo.ade.core.ADE
import com.zenvozo.kadastr.R

/** Вид ошибки при работе с данными учётной записи */
enum class AccountError
{
    /** Картинка аватара слишком большая. */
    AvatarTooLong,
    /** Сохранение данных пользователя вызвало другую ошибку */
    UpdateCommon,
    /** Ошибка удаления пользователя */
    DeleteCommon;

    // The text is read from string resources on every access, not stored, so each case needs a
    // matching resource.
    val message: String get()
    {
        return when (this)
        {
            AccountError.AvatarTooLong -> {
                ADE.getString(R.string.account_avatar_file_size_is_too_big)
            }
            AccountError.UpdateCommon -> {
                ADE.getString(R.string.account_update_profile_failed)
            }
            AccountError.DeleteCommon -> {
                ADE.getString(R.string.account_delete_profile_failed)
            }
        }
    }
}
