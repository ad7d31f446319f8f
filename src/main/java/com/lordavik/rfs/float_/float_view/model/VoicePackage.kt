/*
 * Serializable data model: a package holds voices, each with a name, an optional id and background
 * picture, and content entries made of description, id and url.
 */
package com.lordavik.rfs.float_.float_view.model

import java.io.Serializable

data class VoicePackage(
    val voice: List<Voice>
) : Serializable {
    data class Voice(
        var background_pic: String?,
        val id: Int?,
        val voiceContent: List<VoiceContent>,
        val name: String
    ) : Serializable {
        data class VoiceContent(
            val description: String,
            val id: Int,
            val url: String
        ) : Serializable
    }
}
