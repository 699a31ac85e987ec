// Stand-in for the Firebase SDK's entry point and Timestamp (Firebase is not served by any
// registry here); the auth and firestore stand-ins hang off these.
package com.google.firebase

import java.util.Date

object Firebase

data class Timestamp(val seconds: Long, val nanoseconds: Int) {
    fun toDate(): Date = Date(seconds * 1000 + nanoseconds / 1_000_000)

    companion object {
        @JvmStatic
        fun now(): Timestamp {
            val millis = System.currentTimeMillis()
            return Timestamp(millis / 1000, (millis % 1000).toInt() * 1_000_000)
        }
    }
}
