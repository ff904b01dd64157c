/*
 * The calls a profile screen makes for its life cycle, its clicks, its field edits and the result
 * of picking a photo. A row or its text comes with the AccountViewDataRow it belongs to.
 */
package com.zenvozo.kadastr.account.presenter

import com.zenvozo.ade.core.message.Message
import com.zenvozo.kadastr.account.entity.AccountViewDataRow
import java.io.File

/**
 * Events of the profile screen, handled by its presenter.
 */
interface IAccountViewHandler {
    fun accountViewDidLoad()
    fun accountViewDidUnload()
    fun accountViewAvatarDidClick()
    fun accountViewExcerptsDidClick()
    fun accountViewLogoutDidClick()
    fun accountViewSaveDidClick()
    fun accountViewRowViewDidClick(row: AccountViewDataRow)
    /**
     * The proposed text arrives together with the row it is for, so one method serves every
     * editable field.
     */
    fun accountViewEditTextShouldBeChanged(text: String, row: AccountViewDataRow)
    /**
     * Both arguments are nullable, so a photo result may carry a file, an error message or
     * neither.
     */
    fun accountViewDidReceivePhoto(file: File?, errorMessage: Message?)
}
