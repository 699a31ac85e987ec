package com.example.ui.admin

import kotlin.jvm.internal.Lambda

class ItemContentTypeLookup<T>(
  private val contentType: (item: T) -> Any?,
  private val items: List<T>
) : Lambda<Any?>(1), (Int) -> Any? {
  /**
   * Maps a position to its item's content type. An out-of-range index throws.
   */
  override fun invoke(index: Int): Any? = contentType(items[index])
}
