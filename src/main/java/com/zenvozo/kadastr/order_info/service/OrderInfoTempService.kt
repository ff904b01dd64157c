/*
 * Keeps a single Order in a file under a temp_to_delete folder in the app cache, using the file
 * service for load, save and delete.
 */
package com.zenvozo.kadastr.order_info.service

import android.content.Context
import com.zenvozo.ade.core.ADE
import com.zenvozo.kadastr.orderlist.entity.Order
import java.io.File

class OrderInfoTempService: FileSerializeService<Order>(OrderInfoTempService.GetPath()) {

    // ------------------------------------------------------------------------------//

    companion object {

        // ------------------------------------------------------------------------------//

        fun GetPath(): String {

            val context: Context = ADE.getContext()
            val cacheDir = context.cacheDir
            val cacheFolder = File(cacheDir, "temp_to_delete")
            // The folder is created on every path lookup so that save can open the file; mkdirs
            // does nothing if the folder already exists.
            cacheFolder.mkdirs()

            return "$cacheFolder/order_info"
        }

    }

}
