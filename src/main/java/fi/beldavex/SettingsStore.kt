/*
 * Wraps one private SharedPreferences file that holds three boolean flags and the warning alarm
 * list, stored as text split by tabs and newlines. Setters that affect reminders also re-arm or
 * cancel the alarm through AlarmScheduler. Writes must go through here to keep the system alarm in
 * step with the stored data.
 */
package fi.beldavex

import android.content.Context
import java.time.LocalDateTime

object SettingsStore {
    private const val PREFS = "beldavex"
    private const val KEY_NOTIFICATIONS = "notifications"
    private const val KEY_STUDENT_CAP = "student_cap"
    private const val KEY_BELIEVER = "believer"
    private const val KEY_WARNING_ALARMS = "warning_alarms"
    private const val RECORD_SEPARATOR = "\n"
    private const val FIELD_SEPARATOR = "\t"

    /**
     * This defaults to off when it has never been set.
     */
    fun notificationsEnabled(context: Context): Boolean =
        prefs(context).getBoolean(KEY_NOTIFICATIONS, false)

    fun setNotificationsEnabled(context: Context, enabled: Boolean) {
        prefs(context).edit().putBoolean(KEY_NOTIFICATIONS, enabled).apply()
        if (enabled) {
            AlarmScheduler.scheduleNext(context)
        } else {
            AlarmScheduler.cancel(context)
        }
    }

    fun showStudentCap(context: Context): Boolean =
        prefs(context).getBoolean(KEY_STUDENT_CAP, false)

    fun setShowStudentCap(context: Context, enabled: Boolean) {
        prefs(context).edit().putBoolean(KEY_STUDENT_CAP, enabled).apply()
    }

    fun isBeliever(context: Context): Boolean =
        prefs(context).getBoolean(KEY_BELIEVER, false)

    fun setIsBeliever(context: Context, enabled: Boolean) {
        prefs(context).edit().putBoolean(KEY_BELIEVER, enabled).apply()
    }

    fun warningAlarms(context: Context): List<WarningAlarm> {
        // A missing key yields the single built-in default alarm. A stored empty string, written
        // when an empty list is saved, yields no alarms, so clearing every alarm does not bring
        // the default back.
        val serializedAlarms = prefs(context).getString(KEY_WARNING_ALARMS, null)
            ?: return listOf(defaultWarningAlarm())

        return if (serializedAlarms.isBlank()) {
            emptyList()
        } else {
            serializedAlarms
                .lineSequence()
                .mapNotNull { line -> deserializeWarningAlarm(line) }
                .sortedBy { it.dateTime }
                .toList()
        }
    }

    /**
     * Format: one alarm per line as ISO date-time, tab, title, e.g. "2026-05-30T09:00\tJuhla".
     * Tabs and line breaks in titles become spaces, so a title can't split its record.
     */
    fun setWarningAlarms(context: Context, alarms: List<WarningAlarm>) {
        // Sorting before saving keeps the stored text in time order, and the reader sorts again as
        // well.
        val serialized = alarms
            .sortedBy { it.dateTime }
            .joinToString(RECORD_SEPARATOR) { alarm ->
                "${alarm.dateTime}$FIELD_SEPARATOR${alarm.title.replace(FIELD_SEPARATOR, " ").replace(Regex("\r\n?|\n"), " ")}"
            }

        prefs(context).edit().putString(KEY_WARNING_ALARMS, serialized).apply()
        // This re-arms only when notifications are on. Otherwise the alarm stays cancelled, as
        // setNotificationsEnabled left it.
        if (notificationsEnabled(context)) {
            AlarmScheduler.scheduleNext(context)
        }
    }

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun defaultWarningAlarm(): WarningAlarm =
        WarningAlarm(
            dateTime = LocalDateTime.of(2026, 5, 30, 9, 0),
            title = ""
        )

    private fun deserializeWarningAlarm(line: String): WarningAlarm? {
        // With limit = 2, any further tabs stay in the title, for example "T\tA\tB" gives the
        // title "A\tB".
        val fields = line.split(FIELD_SEPARATOR, limit = 2)
        if (fields.size != 2) return null

        return runCatching {
            WarningAlarm(
                dateTime = LocalDateTime.parse(fields[0]),
                title = fields[1]
            )
        }.getOrNull()
    }
}
