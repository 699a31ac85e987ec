package com.example.ui.admin

import kotlin.jvm.internal.Lambda

/**
 * Returns null for every item, so all items share one content type.
 */
object DefaultContentType : Lambda<Nothing?>(1), (Any?) -> Nothing? {
  override fun invoke(item: Any?) = null
}
