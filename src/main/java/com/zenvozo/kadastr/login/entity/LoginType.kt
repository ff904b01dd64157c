/*
 * Lists the supported sign-in methods and maps each one to its button image, title and error text,
 * all loaded from app resources through ADE.
 */
package com.zenvozo.kadastr.login.entity

import android.graphics.Bitmap
import com.zenvozo.ade.core.ADE
import com.zenvozo.kadastr.R

enum class LoginType {

    Email,
    VK,
    OK,
    Facebook,
    Google;

    /**
     * Each when covers all five constants without an else branch. Adding a constant therefore
     * fails to compile until all three functions map it.
     */
    fun getImage() : Bitmap {
        return when(this) {
            LoginType.Facebook -> ADE.getBitmap(R.drawable.img_login_facebook)
            LoginType.Google -> ADE.getBitmap(R.drawable.img_login_google)
            LoginType.OK -> ADE.getBitmap(R.drawable.img_login_ok)
            LoginType.VK -> ADE.getBitmap(R.drawable.img_login_vk)
            LoginType.Email -> ADE.getBitmap(R.drawable.img_login_email)
        }
    }

    fun getTitle() : String {
        return when(this) {
            LoginType.Facebook -> ADE.getString(R.string.login_facebook)
            LoginType.Google -> ADE.getString(R.string.login_google)
            LoginType.OK -> ADE.getString(R.string.login_ok)
            LoginType.VK -> ADE.getString(R.string.login_vk)
            LoginType.Email -> ADE.getString(R.string.login_email)
        }
    }

    fun getErrorMessage() : String {
        return when(this) {
            LoginType.Facebook -> ADE.getString(R.string.login_error_facebook)
            LoginType.Google -> ADE.getString(R.string.login_error_google)
            LoginType.OK -> ADE.getString(R.string.login_error_ok)
            LoginType.VK -> ADE.getString(R.string.login_error_vk)
            // Email uses the general login_error string, not one specific to email.
            LoginType.Email -> ADE.getString(R.string.login_error)
        }
    }
}
