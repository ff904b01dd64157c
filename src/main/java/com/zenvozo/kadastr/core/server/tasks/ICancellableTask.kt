/*
 * Lets a running task be stopped through one call, cancelTask.
 */
package com.zenvozo.kadastr.core.server.tasks

interface ICancellableTask {
    fun cancelTask()
}
