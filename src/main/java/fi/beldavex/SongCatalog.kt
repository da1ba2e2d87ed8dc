/*
 * Song categories, split into non-believer and believer lists.
 */
package fi.beldavex

internal data class SongCatalog(
    val nonBeliever: List<SongCategory>,
    val believer: List<SongCategory>
)
