/*
 * Serializes AccountViewData to a fixed file under the app's cache directory, at
 * <cacheDir>/temp_to_delete/account_view_data.
 */
package com.zenvozo.kadastr.account.service

import com.zenvozo.ade.core.ADE
import com.zenvozo.kadastr.account.entity.AccountViewData
import com.zenvozo.kadastr.order_info.service.FileSerializeService
import java.io.File

class TempAccountService
: FileSerializeService<AccountViewData>(
    GetPath()
) {
    companion object {
        /**
         * Runs while each instance is constructed, as the superclass argument; mkdirs creates the
         * folder if it is missing.
         */
        fun GetPath(): String {
            val dirName = "temp_to_delete"
            val cacheDir = ADE.context.cacheDir
            val dir = File(cacheDir, dirName)
            dir.mkdirs()
            val path = "${dir}/account_view_data"
            return path
        }
    }
}
