package fenbefen

import java.io.Serializable

/** A saved video file of a unit camera: [startTime] and [duration] in seconds. */
data class VideoFilesModel(val channel: Int, val startTime: Long, val duration: Long, val url: String, val tag: String = "") : Serializable
