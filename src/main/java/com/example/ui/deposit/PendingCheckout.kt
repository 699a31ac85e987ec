/*
 * Holds an opened checkout's amount, reference and payment URL.
 */
package com.example.ui.deposit

data class PendingCheckout(val amount: Double, val reference: String, val url: String)
