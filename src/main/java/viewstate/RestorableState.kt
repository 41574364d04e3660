package viewstate

import android.os.Bundle

/** State saved into and restored from a Bundle, then applied to a view of type [V]. */
interface RestorableState<V> {
    fun saveInstanceState(out: Bundle)
    fun restoreInstanceState(bundle: Bundle?): RestorableState<V>
    fun apply(value: V?, flag: Boolean)
}
