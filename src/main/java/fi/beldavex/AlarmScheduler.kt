/*
 * Keeps one wake-up alarm aimed at the earliest future warning alarm from SettingsStore. The alarm
 * fires a broadcast to ReminderReceiver, which calls back here to arm the next alarm. Scheduling
 * and cancelling rebuild the same PendingIntent, so both act on one shared alarm slot.
 */
package fi.beldavex

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.time.LocalDateTime
import java.time.ZoneId

object AlarmScheduler {
    private const val REQUEST_CODE = 52031

    fun scheduleNext(context: Context) {
        val nextAlarm = SettingsStore
            .warningAlarms(context)
            .map { it.dateTime }
            .filter { it.isAfter(LocalDateTime.now()) }
            .minOrNull()
            ?: run {
                cancel(context)
                return
            }

        val alarmManager = context.getSystemService(AlarmManager::class.java)
        val pendingIntent = reminderPendingIntent(context)
        // The stored time has no zone, so it is read in the device's current default zone.
        val triggerAtMillis = nextAlarm
            .atZone(ZoneId.systemDefault())
            .toInstant()
            .toEpochMilli()

        alarmManager.setAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            triggerAtMillis,
            pendingIntent
        )
    }

    fun cancel(context: Context) {
        val alarmManager = context.getSystemService(AlarmManager::class.java)
        alarmManager.cancel(reminderPendingIntent(context))
    }

    private fun reminderPendingIntent(context: Context): PendingIntent {
        val intent = Intent(context, ReminderReceiver::class.java)
        return PendingIntent.getBroadcast(
            context,
            REQUEST_CODE,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
