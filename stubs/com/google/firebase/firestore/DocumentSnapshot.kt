// Stand-in for Cloud Firestore's snapshots (see FirebaseFirestore.kt): a document's fields, and
// toObject() mapping them onto a model class with a no-argument constructor, field by name.
package com.google.firebase.firestore

import java.lang.reflect.Modifier

data class DocumentSnapshot internal constructor(val id: String, private val fields: Map<String, Any?>?) {
    fun exists(): Boolean = fields != null

    fun getDouble(field: String): Double? = (fields?.get(field) as? Number)?.toDouble()

    fun getString(field: String): String? = fields?.get(field) as? String

    /** Numbers are converted to the field's type; other values are set where the type accepts them. */
    fun <T> toObject(valueType: Class<T>): T? {
        val data = fields ?: return null
        val target = valueType.getDeclaredConstructor().newInstance()
        for (field in valueType.declaredFields) {
            if (Modifier.isStatic(field.modifiers)) continue
            val value = data[field.name] ?: continue
            val converted = when (field.type.kotlin.javaObjectType) {
                java.lang.Double::class.java -> (value as? Number)?.toDouble()
                java.lang.Float::class.java -> (value as? Number)?.toFloat()
                java.lang.Long::class.java -> (value as? Number)?.toLong()
                java.lang.Integer::class.java -> (value as? Number)?.toInt()
                else -> value
            }
            if (field.type.kotlin.javaObjectType.isInstance(converted)) {
                field.isAccessible = true
                field.set(target, converted)
            }
        }
        return target
    }
}

inline fun <reified T> DocumentSnapshot.toObject(): T? = toObject(T::class.java)

data class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)
