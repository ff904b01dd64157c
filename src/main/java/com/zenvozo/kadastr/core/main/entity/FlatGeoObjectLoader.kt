/*
 * Loads a geo object by delegating to a parent loader, or, when no parent is set, loads from its
 * own source with the "oks" cadastre type.
 */
package com.zenvozo.kadastr.core.main.entity

import com.zenvozo.kadastr.account.decommon.async_loader.AsyncLoader

class FlatGeoObjectLoader(fullInfoSource: FullInfoSource): GeoObjectLoader(fullInfoSource) {

	private var _parentLoader: GeoObjectLoader? = null
	@Transient
	private var _parentTaskID: String? = null

	override fun loadRealize(block: ((GeoObject?) -> Unit)?) {
		val parent = _parentLoader
		if (parent == null) {
			this.loadFromInfo(FullInfoSource.GetCadastreType("oks"),block)
			return
		}
		// The parent's task ID is kept so cancelRealize can cancel that same task.
		_parentTaskID = parent.load(block)
	}

	override fun cancelRealize() {
		val taskID = _parentTaskID ?: return
		_parentLoader?.cancel(taskID)
	}

	fun setParentLoader(parentLoader: GeoObjectLoader?) {
		this._parentLoader = parentLoader
		if (parentLoader?.loadState != AsyncLoader.LoadState.loaded) {
			return
		}
		val geoObject = parentLoader.loaded ?: return
		this.apply(geoObject)
	}
}
