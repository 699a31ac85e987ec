package com.example.ui.admin

/** Key function that never supplies a key. */
object NullItemKey : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so no item gets a key of its own.
     */
    override fun invoke(item: Any?): Nothing? = null
}
