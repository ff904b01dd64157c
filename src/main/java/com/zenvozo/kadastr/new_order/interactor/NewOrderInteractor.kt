/*
 * Loads new-order data on background threads and hands results back through DEMainThread posts. It
 * saves the feature with NewOrderTempService so the feature can be reloaded when no entity is
 * given.
 */
package com.zenvozo.kadastr.new_order.interactor

import com.zenvozo.kadastr.account.decommon.photo.DEMainThread
import com.zenvozo.kadastr.core.main.entity.CadastreFeature
import com.zenvozo.kadastr.core.utils.ReportParser
import com.zenvozo.kadastr.new_order.entity.NewOrderInfoItem
import com.zenvozo.kadastr.new_order.entity.NewOrderViewData
import com.zenvozo.kadastr.new_order.service.NewOrderTempService

class NewOrderInteractor: INewOrderInteractor {

    // Методы
    override fun newOrderInteractorLoadViewData(entity: CadastreFeature?, completion: (NewOrderViewData?) -> Unit) {
        Thread(Runnable {

            // Сохранение переданного объекта
            var feature: CadastreFeature?
            if (entity != null) {
                feature = entity
                NewOrderTempService().save(entity)
            } else {
                // With no entity passed, falls back to the last feature saved to the temp store.
                feature = NewOrderTempService().load()
            }

            // Проверка
            feature ?: run {
                // With no feature at all, it still answers the caller, with null, on the main
                // thread.
                DEMainThread.getInstance().post(Runnable {
                    completion(null)
                })
                return@Runnable
            }

            // Получение списка шаблонов
            val typesTemp = ReportParser.getTemplatesByType(feature.cadastreTypeKey)
            // A non-null val copy, because the var feature cannot be smart-cast inside the posted
            // lambda.
            val sEntity = feature

            DEMainThread.getInstance().post(Runnable {
                // NewOrderViewData is built on the main thread, while the template lookup above
                // stays on the worker thread.
                val viewData = NewOrderViewData(sEntity, typesTemp)
                completion(viewData)
            })
        }).start()
    }

    override fun newOrderInteractorLoadFullInfo(entity: CadastreFeature, completion: (ArrayList<NewOrderInfoItem>) -> Unit) {
        entity.fullInfoSource.serverLoad(true) { info ->
            if (info == null) {
                // A failed load answers with an empty list directly inside the serverLoad
                // callback, without posting to the main thread.
                completion(ArrayList())
            } else {
                Thread(Runnable {
                    NewOrderTempService().save(entity)
                    DEMainThread.getInstance().post(Runnable {
                        var items = ArrayList(info.rows.map { NewOrderInfoItem(it) })
                        completion(items)
                    })
                }).start()
            }
        }
    }

    override fun newOrderInteractorCancelLoads(entity: CadastreFeature?) {}
    override fun newOrderInteractorDeleteTemp() {
        NewOrderTempService().delete()
    }
}
