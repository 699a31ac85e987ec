/*
 * Turns a per-item content-type function into an index-based lookup over items.
 */
package com.example.ui.admin

class ItemContentTypeLookup<T>(
  private val contentType: (item: T) -> Any?,
  private val items: List<T>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
