/*
 * Contract for the new-order screen's navigation: open a templated URL for a cadastre feature, or
 * show an error.
 */
package com.zenvozo.kadastr.new_order.router

import com.zenvozo.kadastr.core.main.entity.CadastreFeature

interface INewOrderRouter {
    fun newOrderRouterPresentTemplate(template: String, entity: CadastreFeature, isExternal: Boolean, isClearCookie: Boolean)
    fun newOrderRouterPresentErrorMessage(errorMessage: String)
}
