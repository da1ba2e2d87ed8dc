/*
 * A named group of songs inside a SongCatalog list.
 */
package fi.beldavex

internal data class SongCategory(
    val name: String,
    val songs: List<Song>
)
