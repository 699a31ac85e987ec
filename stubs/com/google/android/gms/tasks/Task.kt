// Stand-in for Play services' tasks (not served by any registry here): a Task that is already
// finished when it is returned, with just the members that kotlinx-coroutines-play-services'
// await() reads.
package com.google.android.gms.tasks

import java.util.concurrent.Executor

class Task<TResult> internal constructor(private val value: TResult?, val exception: Exception?) {
    val isComplete: Boolean get() = true
    val isCanceled: Boolean get() = false

    @Suppress("UNCHECKED_CAST")
    val result: TResult get() = value as TResult

    fun addOnCompleteListener(executor: Executor, listener: OnCompleteListener<TResult>): Task<TResult> {
        executor.execute { listener.onComplete(this) }
        return this
    }
}

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}

/** Runs [block] at once; what it returns or throws is the task's outcome. */
internal fun <T> completedTask(block: () -> T): Task<T> =
    try {
        Task(block(), null)
    } catch (e: Exception) {
        Task(null, e)
    }
