/*
 * Parses the bundled song JSON into a SongCatalog holding two category lists, and resolves each
 * song's image name to a drawable id at load time.
 */
package fi.beldavex

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads R.raw.songs: {"nonBeliever": [...], "believer": [...]}, lists of categories with their
 * songs; a song's image is a drawable name.
 */
internal fun loadSongCatalog(context: Context): SongCatalog {
    val root = JSONObject(context.resources.openRawResource(R.raw.songs).bufferedReader().use { it.readText() })
    // Local helper that maps a JSONArray of objects into a List by index.
    fun <T> JSONArray.map(read: (JSONObject) -> T) = (0 until length()).map { read(getJSONObject(it)) }
    fun categories(key: String) = root.getJSONArray(key).map { category ->
        SongCategory(category.getString("name"), category.getJSONArray("songs").map {
            // Title and occasion are required, and getString throws JSONException when either is
            // absent; the other keys fall back to null.
            Song(
                title = it.getString("title"),
                occasion = it.getString("occasion"),
                lyrics = it.optString("lyrics", null),
                youtubeQuery = it.optString("youtubeQuery", null),
                note = it.optString("note", null),
                youtubeUrl = it.optString("youtubeUrl", null),
                imageResId = it.optString("image", null)?.let { name ->
                    context.resources.getIdentifier(name, "drawable", context.packageName)
                }
            )
        })
    }
    return SongCatalog(categories("nonBeliever"), categories("believer"))
}
