package app.repository.prefs

import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** The stores' shared helpers: a value under its property's name, and JSON lists and maps. */
@Suppress("UNCHECKED_CAST")
fun <T> SharedPreferences.pref(def: T) = object : ReadWriteProperty<Any, T> {
    override fun getValue(thisRef: Any, property: KProperty<*>) = (all[property.name] ?: def) as T
    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) = put(property.name, value)
}

/** Null removes; sets are string sets; lists, maps and other objects are kept as their JSON text. */
@Suppress("UNCHECKED_CAST")
fun SharedPreferences.put(key: String, v: Any?) = edit().apply {
    when (v) {
        null -> remove(key)
        is Boolean -> putBoolean(key, v)
        is Int -> putInt(key, v)
        is Long -> putLong(key, v)
        is Set<*> -> putStringSet(key, v as Set<String>)
        is Collection<*>, is Map<*, *> -> putString(key, JSONObject.wrap(v).toString())
        else -> putString(key, v.toString())
    }
}.apply()

fun SharedPreferences.remove(vararg keys: String) = edit().apply { keys.forEach { remove(it) } }.apply()

fun SharedPreferences.long(key: String) = if (contains(key)) getLong(key, 0) else null

fun SharedPreferences.int(key: String) = if (contains(key)) getInt(key, 0) else null

fun SharedPreferences.array(key: String) = getString(key, null)?.let(::JSONArray)

/** A stored JSON list, each element made by [item] (an object is kept as the array of its fields). */
fun <T> SharedPreferences.list(key: String, item: (JSONArray, Int) -> T) =
    (array(key) ?: JSONArray()).let { a -> MutableList(a.length()) { item(a, it) } }

fun SharedPreferences.longs(key: String) = list(key) { a, i -> a.getLong(i) }

fun JSONArray.longs() = List(length(), ::getLong)

/** A map keyed by ids, kept as a JSON object keyed by the ids' text. */
fun SharedPreferences.putMap(key: String, map: Map<Long, Any>) = put(key, map.mapKeys { "${it.key}" })

fun <V> SharedPreferences.map(key: String, value: (JSONObject, String) -> V) = JSONObject(getString(key, null) ?: "{}")
    .let { o -> o.keys().asSequence().associateTo(HashMap()) { it.toLong() to value(o, it) } }

fun SharedPreferences.groups(key: String) = map(key) { o, k -> o.getJSONArray(k).longs() }
