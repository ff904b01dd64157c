/*
 * Gives the presenter its storage and clipboard actions. It saves an order to the temporary
 * service and loads it back on a background thread, handing the result over on the main thread. It
 * also copies text to the clipboard as a plain clip.
 */
package com.zenvozo.kadastr.order_info.interactor

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import com.zenvozo.ade.core.ADE
import com.zenvozo.kadastr.account.decommon.photo.DEMainThread
import com.zenvozo.kadastr.order_info.service.OrderInfoTempService
import com.zenvozo.kadastr.orderlist.entity.OrderInfo

open class OrderInfoInteractor: IOrderInfoInteractor
{
    private val _tempService = OrderInfoTempService()

    override fun orderInfoInteractorSaveTemp(orderInfo: OrderInfo)
    {
        _tempService.save(orderInfo.order)
    }

    override fun orderInfoInteractorLoadTemp(completion: (OrderInfo?) -> Unit)
    {
        // The load runs off the main thread, and completion is posted back so callers may touch
        // the UI; it gets null when nothing is stored.
        Thread {
            val order = _tempService.load()

            DEMainThread.getInstance().post {
                if(order == null) { completion(null) }
                else
                {
                    val orderInfo = OrderInfo(order)
                    completion(orderInfo)
                }
            }
        }.start()
    }

    override fun orderInfoInteractorCopyText(text: String)
    {
        // Does nothing when there is no context or no clipboard service.
        val context         = ADE.getContext() ?: return
        val clipboard       = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        val clip            = ClipData.newPlainText("", text)

        clipboard.setPrimaryClip(clip)
    }
}
