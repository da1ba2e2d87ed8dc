package fi.beldavex

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/**
 * The one screen: header, settings, warning alarms and the song catalog; a tapped song shows its
 * details in place of the catalog.
 */
@Composable
fun BeldavexApp() {
    val context = LocalContext.current
    val catalog = remember { loadSongCatalog(context) }
    val believer by remember { mutableStateOf(SettingsStore.isBeliever(context)) }
    val studentCap by remember { mutableStateOf(SettingsStore.showStudentCap(context)) }
    var selected by remember { mutableStateOf<Song?>(null) }
    val (header, headerDescription) = when {
        believer && studentCap -> R.drawable.header_praying_caps to "Rukoilevat ylioppilaat"
        believer -> R.drawable.header_praying to "Rukoilevat oppilaat"
        studentCap -> R.drawable.header_student_cap to "Ylioppilaslakki"
        else -> R.drawable.header_summer_school to "Kesäinen koulu"
    }

    MaterialTheme {
        Surface(Modifier.fillMaxSize()) {
            Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
                Image(painterResource(header), headerDescription, Modifier.fillMaxWidth(), contentScale = ContentScale.FillWidth)
                val song = selected
                if (song != null) {
                    SongDetails(song) { selected = null }
                } else {
                    (if (believer) catalog.believer else catalog.nonBeliever).forEach { category ->
                        Text(category.name, Modifier.padding(top = 16.dp), style = MaterialTheme.typography.titleLarge)
                        category.songs.forEach {
                            Text(it.title, Modifier.fillMaxWidth().clickable { selected = it }.padding(8.dp))
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun SongDetails(song: Song, onBack: () -> Unit) {
    val context = LocalContext.current
    val url = song.youtubeUrl
        ?: song.youtubeQuery?.let { "https://www.youtube.com/results?search_query=" + Uri.encode(it) }
    TextButton(onBack) { Text("Takaisin") }
    Text(song.title, style = MaterialTheme.typography.headlineSmall)
    Text(song.occasion, style = MaterialTheme.typography.labelLarge)
    song.note?.let { Text(it) }
    song.lyrics?.let { Text(it, Modifier.padding(vertical = 8.dp)) }
    song.imageResId?.let { Image(painterResource(it), "Nuotit", Modifier.fillMaxWidth()) }
    if (url != null) {
        Button({ context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }) { Text("Avaa YouTubessa") }
    }
}
