/*
 * Runs two searches for the same query in parallel, each on its own single-thread executor: one
 * through KRUFlatInfoSearchService, the other through IdentifyManager over one or all cadastre
 * types. Each worker hands its Result to DEMainThread, where onLoad stores it and decides what to
 * report. The first result that holds any cadastre feature is delivered at once. Otherwise the
 * listener is called only after both results are stored. _didEnd blocks every later delivery, and
 * the cancel flag drops the callback and stops the per-type loop.
 */
package com.zenvozo.kadastr.core.server.tasks

import android.util.Log
import com.zenvozo.ade.core.Result
import com.zenvozo.kadastr.account.decommon.photo.DEMainThread
import com.zenvozo.kadastr.core.main.service.KRUFlatInfoSearchService
import com.zenvozo.kadastr.core.manager.IdentifyManager
import com.zenvozo.kadastr.core.manager.SettingsManager
import com.zenvozo.kadastr.core.models.identify.FeatureResultModel
import com.zenvozo.kadastr.core.models.identify.info.CadastreType
import java.lang.ref.WeakReference
import java.util.concurrent.Executors

class SearchTask(listener: IListener) : ICancellableTask {

    /**
     * skip is passed only to the IdentifyManager search. A null type means every type from
     * getCadastreTypes is searched.
     */
    fun execute(query: String, type: CadastreType?, skip: Int = 0) {

        val flatExecutor = Executors.newSingleThreadExecutor()
        flatExecutor.execute {

            val results = try {
                val search = KRUFlatInfoSearchService(20L)
                Result(search.search(query))
            } catch (ex: Exception) {
                Result(ex)
            }

            DEMainThread.getInstance().post {
                onLoad(results, true)
                // Each executor is shut down after its own result has been handled, so its thread
                // does not outlive the task.
                flatExecutor.shutdownNow()
            }
        }

        val pkkExecutor = Executors.newSingleThreadExecutor()
        pkkExecutor.execute {

            val results = searchPkk(query, type, skip)

            DEMainThread.getInstance().post {
                onLoad(results, false)
                pkkExecutor.shutdownNow()
            }
        }
    }

    /**
     * Running requests are not interrupted. The flag is checked between types in searchPkk and
     * before the listener is called.
     */
    fun cancel() { _didCancel = true }

    // <editor-fold desc="Fields">

    private val _listener: WeakReference<IListener> = WeakReference(listener)

    private var _didCancel = false
    /**
     * Once set, later onLoad calls only store their result and never call the listener.
     */
    private var _didEnd = false

    /**
     * Each stays null until its search has posted, so both being non-null means both searches have
     * finished.
     */
    private var _flatResult: Result<ArrayList<FeatureResultModel>>? = null
    private var _pkkResult: Result<ArrayList<FeatureResultModel>>? = null

    // </editor-fold>

    // <editor-fold desc="Private Methods">

    override fun cancelTask() { cancel() }

    /**
     * Example: flat posts an empty list first and is stored, but pkk is still null, so nothing is
     * delivered. Pkk then posts a failure, both are stored, and only one has an exception, so the
     * pkk failure is passed on with success false.
     */
    private fun onLoad(results: Result<ArrayList<FeatureResultModel>>, isFlatInfo: Boolean) {

        Log.e("SearchTask", "onLoad")

        if (isFlatInfo) {
            _flatResult = results
        } else {
            _pkkResult = results
        }

        if (_didEnd) return

        // A Result without data, or whose models all have empty cadastreFeatures, does not count
        // as a hit.
        val hasResult = results.data?.any { it.cadastreFeatures.any() } ?: false

        if (hasResult) {
            _didEnd = true
            call(results, isFlatInfo, true)
            return
        }

        val flatInfoResults = _flatResult
        val pkkResults = _pkkResult

        if (flatInfoResults == null || pkkResults == null) return

        _didEnd = true

        var exFlat = flatInfoResults.exception
        val exPkk = pkkResults.exception

        // When both searches failed, the exception of the search that arrived last is reported.
        if (exFlat != null && exPkk != null) {
            exFlat = if (isFlatInfo) exFlat else exPkk
            call(Result(exFlat), isFlatInfo, false)
            return
        }

        // Otherwise the last-arriving Result is passed on unchanged, whether it is empty or the
        // single failure.
        call(results, isFlatInfo, false)
    }

    private fun call(results: Result<ArrayList<FeatureResultModel>>,
                     isFlatInfo: Boolean, success: Boolean) {

        Log.e("SearchTask", "call: " +
                "isFlat = $isFlatInfo, " +
                "success = $success, " +
                "_didCancel = $_didCancel"
        );

        if (_didCancel) return

        // If the listener has already been collected, nothing is called.
        _listener.get()?.onPostExecute(results)
    }

    private fun searchPkk(query: String,
                          type: CadastreType?,
                          skip: Int) : Result<ArrayList<FeatureResultModel>> {

        val identify = IdentifyManager()
        val results = ArrayList<FeatureResultModel>()
        var searchQuery = query

        // The whole query must be one to four digit groups, each ending in a colon. For example,
        // "77:01:" becomes "77:01:*", while "77:01" is left unchanged.
        if (Regex("(\\d+:){1,4}").matches(searchQuery)) {
            searchQuery += "*"
        }

        if (type != null) {
            try {
                val result = identify.searchFeatures(searchQuery, type.id, skip)
                results.add(result)
            } catch (ex: Exception) {
                return Result(ex)
            }
        } else {
            try {
                // One failing type discards the results already collected and returns only that
                // exception.
                for (cadastreType in getCadastreTypes()) {
                    if (_didCancel) break
                    // Types without an id are skipped.
                    cadastreType.id?.let {
                        val result = identify.searchFeatures(searchQuery, it, skip)
                        results.add(result)
                    }
                }
            } catch (ex: Exception) {
                return Result(ex)
            }
        }

        return Result(results)
    }

    // </editor-fold>

    // <editor-fold desc="Getters">

    private fun getCadastreTypes() : List<CadastreType> {

        // The list is cached in the companion, so all instances share it. It is read once from the
        // working identify settings, and later changes to those settings are not seen.
        var _types = _cadastreTypes

        if (_types == null) {
            val kadastrru = SettingsManager.getWorkingIdentify().kadastrru
            _types = kadastrru.cadastreTypes
            _cadastreTypes = _types
        }

        return _types
    }

    // </editor-fold>

    // <editor-fold desc="Companion">

    /**
     * Interface definition for a callback to be invoked when task is completed.
     */
    interface IListener {

        /**
         * Called when task is completed.
         */
        fun onPostExecute(results: Result<ArrayList<FeatureResultModel>>)
    }

    companion object {

        private var _cadastreTypes: List<CadastreType>? = null
    }

    // </editor-fold>
}
