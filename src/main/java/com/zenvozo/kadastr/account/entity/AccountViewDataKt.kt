/*
 * Turns an account's UserInfo into view rows and builds the editing model from the account entity.
 * rows yields three rows in the order first name, last name, email. createViewData returns null
 * unless userInfo is present and its state equals the name of LoginState.Succeeded.
 */
@file:JvmName("AccountViewDataKt")

package com.zenvozo.kadastr.account.entity

import com.zenvozo.kadastr.login.entity.LoginState

/** Набор строк отображения  */
val AccountEntity.UserInfo.rows: Array<AccountViewDataRow>
    get() =
        arrayOf(
                AccountViewDataRow(
                        newRowType = AccountViewDataRow.RowType.FirstName,
                        newValue = this.firstName
                ),
                AccountViewDataRow(
                        newRowType = AccountViewDataRow.RowType.LastName,
                        newValue = this.lastName
                ),
                AccountViewDataRow(
                        newRowType = AccountViewDataRow.RowType.Email,
                        newValue = this.email
                )
        )

/** Создаёт модель отображения данных по профилю  */
fun AccountEntity.createViewData(): AccountViewData?
{
    val userInfo: AccountEntity.UserInfo = this.userInfo ?: return null
    if (userInfo.state != LoginState.Succeeded.name)
    {
        return null
    }
    return AccountViewData(userInfo)
}
