/*
 * Turns a per-item key function into an index-based lookup over items.
 */
package com.example.ui.admin

class ItemKeyLookup<T>(
  private val key: (item: T) -> Any,
  private val items: List<T>
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
