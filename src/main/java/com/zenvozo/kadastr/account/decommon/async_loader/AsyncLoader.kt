/*
 * Loads one serializable value and shares it with every caller. The first load starts the
 * subclass's loadRealize, while callers arriving during the load are queued under a random task
 * ID. Every queued callback then receives the value, or null, when loading ends. The in-flight
 * flag and the queue are transient, so a deserialized loader reads as loaded, failed or notLoaded,
 * never loading.
 */
package com.zenvozo.kadastr.account.decommon.async_loader

import java.io.Serializable
import java.util.UUID

open class AsyncLoader<T : Serializable> : Serializable {

    enum class LoadState { notLoaded, loading, loaded, failed }

    val loaded: T?
        get() = _loaded

    private var _loaded: T? = null
    private var _didLoad = false

    /**
     * Derived rather than stored: the loaded and failed setters write the same flags, and only
     * whether _loaded is null tells them apart.
     */
    private var _loadState: LoadState
        get() = if (_didLoad)
            if (_loaded == null) LoadState.failed
            else LoadState.loaded
        else if (_isLoading == true)
            LoadState.loading
        else
            LoadState.notLoaded
        private set(value) {
            when (value) {
                LoadState.notLoaded -> {
                    _didLoad = false
                    _isLoading = false
                }

                LoadState.loading -> {
                    _didLoad = false
                    _isLoading = true
                }

                LoadState.loaded -> {
                    _didLoad = true
                    _isLoading = false
                }

                LoadState.failed -> {
                    _didLoad = true
                    _isLoading = false
                }
            }
        }

    val loadState: LoadState
        get() = _loadState

    @Transient
    private var _isLoading: Boolean? = null

    @Transient
    private var _completionTuples: ArrayList<Pair<((T?) -> Unit), String>>? = null

    /**
     * While loading or loaded the given value is dropped, and apply never calls queued
     * completions.
     */
    fun apply(t: T) {
        when (_loadState) {
            LoadState.notLoaded, LoadState.failed -> {
                _loaded = t
                _loadState = LoadState.loaded
            }

            LoadState.loading -> {}
            LoadState.loaded -> {}
        }
    }

    /**
     * Returns the queued callback's task ID, or null when completion is null or the value was
     * already there and the callback ran at once.
     */
    fun load(completion: ((T?) -> Unit)?): String? {
        return when (_loadState) {
            LoadState.notLoaded, LoadState.failed -> {
                // State turns to loading before loadRealize, so a subclass that answers
                // synchronously finds the completion already queued.
                _loadState = LoadState.loading
                val taskID = add(completion)
                loadRealize()
                taskID
            }

            LoadState.loading -> {
                add(completion)
            }

            LoadState.loaded -> {
                completion?.invoke(_loaded)
                null
            }
        }
    }

    open fun loadRealize(block: ((T?) -> Unit)?) {
        // With this base version a load reports null at once and so always ends failed.
        block?.invoke(null)
    }

    /**
     * The waiters hear null once and are dropped; a running load ends as notLoaded.
     */
    fun cancel() {
        val completionTuples = _completionTuples ?: arrayListOf()
        _completionTuples = arrayListOf()
        if (_loadState == LoadState.loading)
            _loadState = LoadState.notLoaded
        for (completionTuple in completionTuples)
            completionTuple.first.invoke(null)

        cancelRealize()
    }

    /**
     * Only the matching callback is removed and called with null, and the state stays loading. The
     * subclass is cancelled only when no callbacks remain.
     */
    fun cancel(taskID: String) {
        val completionTuples = _completionTuples ?: arrayListOf()
        val completionTuple = completionTuples.firstOrNull { it.second == taskID }
        _completionTuples =  completionTuples.filter { it.second != taskID }.toCollection(arrayListOf())
        completionTuple?.first?.invoke(null)

        if (_completionTuples.isNullOrEmpty())
            cancelRealize()
    }

    open fun cancelRealize() { }

    private fun loadRealize() {
        loadRealize { loaded : T? ->
            _loadState = if (loaded != null) LoadState.loaded else LoadState.failed
            _loaded = loaded
            callCompletion(loaded)
        }
    }

    private fun add(completion: ((T?) -> Unit)?): String? {
        if (completion == null)
            return null

        val taskID = createTaskID()
        val completionTuple = Pair(completion, taskID)

        if (_completionTuples == null)
            _completionTuples = arrayListOf()

        _completionTuples?.add(completionTuple)
        return taskID
    }

    private fun createTaskID(): String = UUID.randomUUID().toString()

    private fun callCompletion(loaded: T?) {
        // The queue is copied and cleared before any callback runs, so a callback that calls load
        // again queues into a fresh list and is not called twice.
        val completionTuples = _completionTuples?.filter{ true } ?: arrayListOf()
        _completionTuples = arrayListOf()
        completionTuples.forEach{ it.first.invoke(loaded) }
    }
}
