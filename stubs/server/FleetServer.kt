package server

import java.io.File
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the fleet server, which cannot be had here: the data it would serve lives in
 * memory, seeded from a JSON data file (see README). The stand-in repositories beside this file
 * compute their answers from it.
 */
class FleetServer(val data: JSONObject) {

    /** The address the server answers at (the data file's "account.server"). */
    val baseUrl: String get() = data.optJSONObject("account")?.optString("server").orEmpty()

    /** The session the server keeps for the app while it runs. */
    val sessionId: String = UUID.randomUUID().toString().replace("-", "")

    /** The objects of the top-level array [name]; empty when the file has none. */
    fun list(name: String): List<JSONObject> {
        val array = data.optJSONArray(name) ?: JSONArray()
        return (0 until array.length()).map { array.getJSONObject(it) }
    }

    companion object {
        /** The setting (a system property) that names the data file, and its default. */
        const val DATA_PATH_SETTING = "fleet.server.data"
        const val DEFAULT_DATA_PATH = "stubs/fleet-data.json"

        fun fromSetting(): FleetServer =
            FleetServer(JSONObject(File(System.getProperty(DATA_PATH_SETTING, DEFAULT_DATA_PATH)).readText()))
    }
}
