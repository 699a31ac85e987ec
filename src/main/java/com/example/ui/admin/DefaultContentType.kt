/*
 * Content-type function that returns null for every item it receives.
 */
package com.example.ui.admin

object DefaultContentType : (Any?) -> Nothing? {
  override fun invoke(item: Any?) = null
}
