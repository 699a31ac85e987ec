package com.example.utils

import android.util.Log

enum class OperationType { GET, LIST, CREATE, UPDATE, DELETE }

object FirestoreErrorHelper {
    /** Logs the failed operation and returns a message fit to show the user. */
    fun handleFirestoreError(e: Exception, operationType: OperationType, path: String): String {
        val message = "Could not ${operationType.name.lowercase()} $path: ${e.message ?: e.javaClass.simpleName}"
        Log.e("FirestoreError", message, e)
        return message
    }
}
