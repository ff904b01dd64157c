/*
 * Wraps IdentifyFeatureTask so a caller can receive its FullInfo result through a settable
 * callback.
 */
package com.zenvozo.kadastr.new_order.interactor

import com.zenvozo.kadastr.core.models.identify.FullInfo
import com.zenvozo.kadastr.core.models.identify.compounds.Feature
import com.zenvozo.kadastr.core.server.tasks.IdentifyFeatureTask

class NewOrderInfoTask(feature: Feature?, isLoadGeometry: Boolean) : IdentifyFeatureTask(feature, isLoadGeometry) {

    var completion: ((FullInfo?) -> Unit)? = null

    override fun onPostExecute(result: FullInfo?) {
        super.onPostExecute(result)
        // Runs after the parent's handling, and a null result is still passed on to the callback.
        completion?.invoke(result)
    }
}
