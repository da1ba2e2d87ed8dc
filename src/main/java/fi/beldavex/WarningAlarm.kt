/*
 * One reminder time without a zone plus a title, as stored by SettingsStore.
 */
package fi.beldavex

import java.time.LocalDateTime

data class WarningAlarm(
    val dateTime: LocalDateTime,
    val title: String
)
