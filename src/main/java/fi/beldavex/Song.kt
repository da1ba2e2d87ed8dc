/*
 * One song entry: title and occasion are always present, while lyrics, links, note and image may
 * be null.
 */
package fi.beldavex

import androidx.annotation.DrawableRes

internal data class Song(
    val title: String,
    val occasion: String,
    val lyrics: String?,
    val youtubeQuery: String?,
    val note: String? = null,
    val youtubeUrl: String? = null,
    @DrawableRes val imageResId: Int? = null
)
