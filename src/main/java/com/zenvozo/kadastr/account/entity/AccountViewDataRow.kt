/*
 * Holds one profile field: its kind, the value loaded from the server and the value being edited.
 * RowType picks the label from string resources and decides whether the field may be edited; first
 * and last names are editable, email is not.
 */
package com.zenvozo.kadastr.account.entity

import com.zenvozo.ade.core.ADE
import com.zenvozo.kadastr.R
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AccountViewDataRow(newRowType: AccountViewDataRow.RowType, newValue: String?) :
    Serializable
{
    //region constants
    companion object
    {
        private const val serialVersionUid = 1112L;
    }

    enum class RowType : Serializable
    {
        FirstName,
        LastName,
        Email;

        /** Признак того, что данное поле данных доступно для редактирования. */
        @get:JvmName("getIsEditable")
        val isEditable: Boolean get()
        {
            when (this)
            {
                AccountViewDataRow.RowType.FirstName -> return true
                AccountViewDataRow.RowType.LastName -> return true
                AccountViewDataRow.RowType.Email -> return false
            }
        }

        /** Имя поля */
        val title: String get()
        {
            when(this)
            {
                AccountViewDataRow.RowType.FirstName -> return ADE.getString(R.string.account_firstname)
                AccountViewDataRow.RowType.LastName -> return ADE.getString(R.string.account_lastname)
                AccountViewDataRow.RowType.Email -> return ADE.getString(R.string.account_email)
            }
        }
    }
    //endregion

    //region models
    @SerializedName("rowType") val rowType: AccountViewDataRow.RowType = newRowType

    /** Исходное значение */
    @SerializedName("sourceValue") val sourceValue: String = newValue ?: ""

    /** Текущее значение */
    @SerializedName("currentValue") var currentValue: String = newValue ?: ""
    //endregion
}
