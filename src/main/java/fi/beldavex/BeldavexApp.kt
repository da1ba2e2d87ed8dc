/*
 * Renders the app's single screen from persisted settings, warning alarms and a song catalog read
 * from a raw resource. Each setting lives in Compose state seeded from SettingsStore and is
 * written back on every change, while alarms are re-read from the store after each write. Choosing
 * a song sets selected, which swaps the settings, alarm editor and catalog for SongDetails until
 * its back button clears it. The alarm editor shares dateTime, title and editing between the list
 * rows, which fill them, and the add button, which parses and saves them.
 */
package fi.beldavex

import android.Manifest.permission.POST_NOTIFICATIONS
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import java.time.LocalDateTime

/**
 * Header, settings, warning alarms and the song catalog; a tapped song's details replace them.
 */
@Composable
fun BeldavexApp() {
    val context = LocalContext.current
    // Loaded once and kept across recompositions; the believer switch only chooses which of its
    // two lists is shown.
    val catalog = remember { loadSongCatalog(context) }
    val permission = rememberLauncherForActivityResult(RequestPermission()) {}
    var believer by remember { mutableStateOf(SettingsStore.isBeliever(context)) }
    var studentCap by remember { mutableStateOf(SettingsStore.showStudentCap(context)) }
    var notifications by remember { mutableStateOf(SettingsStore.notificationsEnabled(context)) }
    var alarms by remember { mutableStateOf(SettingsStore.warningAlarms(context)) }
    // The alarm whose row was last tapped; the add button then replaces that exact instance
    // instead of appending a copy, and its label reads Tallenna.
    var editing by remember { mutableStateOf<WarningAlarm?>(null) }
    var dateTime by remember { mutableStateOf("") }
    var title by remember { mutableStateOf("") }
    // Set by a failed parse and cleared only by the next successful one; typing in the field alone
    // leaves it as it is.
    var invalid by remember { mutableStateOf(false) }
    var selected by remember { mutableStateOf<Song?>(null) }
    // Writes and then reads back, so the rows show the list as the store keeps it; the tests
    // expect a title typed as Kevät\njuhla to come back as Kevät juhla.
    fun save(list: List<WarningAlarm>) {
        SettingsStore.setWarningAlarms(context, list)
        alarms = SettingsStore.warningAlarms(context)
    }
    // Both flags together are checked first, because either single-flag branch would otherwise
    // match; with neither flag set the summer school image is used.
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
                // Copied to a local so the null check smart-casts, which a delegated var doesn't
                // allow.
                val song = selected
                if (song != null) {
                    SongDetails(song) { selected = null }
                } else {
                    SettingSwitch("Uskova", believer) { believer = it; SettingsStore.setIsBeliever(context, it) }
                    SettingSwitch("Näytä ylioppilaslakki", studentCap) { studentCap = it; SettingsStore.setShowStudentCap(context, it) }
                    // Only switching on asks for POST_NOTIFICATIONS, and only on API 33 and later
                    // where it is a runtime permission; the launcher callback ignores the answer,
                    // so the stored flag stays on even if the user declines.
                    SettingSwitch("Ilmoitukset", notifications) {
                        notifications = it
                        SettingsStore.setNotificationsEnabled(context, it)
                        // Granted already: answered at once.
                        if (it && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) permission.launch(POST_NOTIFICATIONS)
                    }
                    Text("Varoitushälytykset", Modifier.padding(top = 16.dp), style = MaterialTheme.typography.titleLarge)
                    alarms.forEach { alarm ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // LocalDateTime prints in ISO form and drops zero seconds, so an alarm
                            // with an empty title reads as yyyy-MM-ddTHH:mm plus a trailing space;
                            // tapping loads that same ISO text into the field, so it parses back
                            // unchanged.
                            Text("${alarm.dateTime} ${alarm.title}", Modifier.weight(1f).clickable {
                                editing = alarm; dateTime = "${alarm.dateTime}"; title = alarm.title
                            })
                            // Subtracting an element from a list drops only the first equal
                            // element and keeps any duplicates.
                            TextButton({ save(alarms - alarm) }) { Text("Poista") }
                        }
                    }
                    OutlinedTextField(dateTime, { dateTime = it }, label = { Text("Aika (2026-05-30T09:00)") }, isError = invalid,
                        supportingText = { if (invalid) Text("Virheellinen aika") })
                    OutlinedTextField(title, { title = it }, label = { Text("Otsikko") })
                    Row {
                        Button({
                            // LocalDateTime.parse accepts only ISO-8601 local date-time text, so
                            // an entry like day.month.year fails here and becomes null.
                            val parsed = runCatching { LocalDateTime.parse(dateTime) }.getOrNull()
                            invalid = parsed == null
                            if (parsed != null) {
                                // Identity comparison removes just the alarm being edited, and the
                                // replacement is appended at the end; when editing is null nothing
                                // matches, so the new alarm is simply added.
                                save(alarms.filterNot { it === editing } + WarningAlarm(parsed, title))
                                // Fields are cleared only on success, so a rejected entry stays in
                                // place for correction.
                                editing = null; dateTime = ""; title = ""
                            }
                        }) { Text(if (editing == null) "Lisää" else "Tallenna") }
                        TextButton({ save(emptyList()) }) { Text("Poista kaikki") }
                    }
                    (if (believer) catalog.believer else catalog.nonBeliever).forEach { category ->
                        Text(category.name, Modifier.padding(top = 16.dp), style = MaterialTheme.typography.titleLarge)
                        category.songs.forEach {
                            // Clickable comes before padding, so the whole padded row is the touch
                            // target.
                            Text(it.title, Modifier.fillMaxWidth().clickable { selected = it }.padding(8.dp))
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun SettingSwitch(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The row owns the toggle and the Switch has no handler, so a tap anywhere on the row, label
    // included, flips the setting exactly once.
    Row(Modifier.fillMaxWidth().toggleable(checked, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        Switch(checked, null)
    }
}

@Composable
private fun SongDetails(song: Song, onBack: () -> Unit) {
    val context = LocalContext.current
    // A stored link takes priority over a search. Uri.encode percent-encodes the query, turning
    // spaces into %20 and ä into %C3%A4. With neither field set, url stays null and no button is
    // drawn.
    val url = song.youtubeUrl
        ?: song.youtubeQuery?.let { "https://www.youtube.com/results?search_query=" + Uri.encode(it) }
    TextButton(onBack) { Text("Takaisin") }
    Text(song.title, style = MaterialTheme.typography.headlineSmall)
    Text(song.occasion, style = MaterialTheme.typography.labelLarge)
    // Each optional part is drawn only when the catalog entry has it.
    song.note?.let { Text(it) }
    song.lyrics?.let { Text(it, Modifier.padding(vertical = 8.dp)) }
    song.imageResId?.let { Image(painterResource(it), "Nuotit", Modifier.fillMaxWidth()) }
    if (url != null) {
        Button({ context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }) { Text("Avaa YouTubessa") }
    }
}
