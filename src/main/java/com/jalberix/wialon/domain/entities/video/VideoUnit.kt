/*
 * Carries two nullable, mutable lists: video command strings and settings kept as Int-Int-String
 * triples.
 */
package com.jalberix.wialon.domain.entities.video

data class VideoUnit(
    var videoCommands: List<String>?,
    var videoSettings: List<Triple<Int, Int, String>>?
)
