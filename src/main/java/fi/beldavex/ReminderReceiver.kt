/*
 * Handles the broadcast armed by AlarmScheduler. When notifications are enabled in SettingsStore,
 * it posts a high-importance reminder with the alarm sound and then arms the next warning alarm.
 * The channel is created on every delivery before posting, and tapping the notification opens
 * MainActivity.
 */
package fi.beldavex

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // When notifications are disabled the chain stops here: no notification is shown and no
        // next alarm is scheduled.
        if (!SettingsStore.notificationsEnabled(context)) return

        showReminder(context)
        // This runs even when showReminder returned early for lack of permission, so later alarms
        // stay armed.
        AlarmScheduler.scheduleNext(context)
    }

    private fun showReminder(context: Context) {
        // From Android 13 on, posting needs the runtime POST_NOTIFICATIONS grant, and without it
        // the reminder is skipped without notice.
        if (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        val notificationManager = context.getSystemService(NotificationManager::class.java)
        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ALARM)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

        // Creating a channel that already exists does not change its sound or importance, so edits
        // here reach only fresh installs or a new channel id.
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Virsivaroitukset",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            setSound(alarmSound, audioAttributes)
        }
        notificationManager.createNotificationChannel(channel)

        val openApp = PendingIntent.getActivity(
            context,
            0,
            Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // The cap line is added only when the student-cap setting is on.
        val title = if (SettingsStore.showStudentCap(context)) {
            "Päättäjäiset lähestyvät: lakki valmiiksi"
        } else {
            "Päättäjäiset lähestyvät"
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText("Tarkista tilaisuuteen sopivat uskonnottomat laulut ja esitykset.")
            .setContentIntent(openApp)
            .setSound(alarmSound)
            .setAutoCancel(true)
            .build()

        // Because the id is fixed, a new reminder replaces an earlier one still on screen instead
        // of stacking.
        NotificationManagerCompat.from(context).notify(52031, notification)
    }

    private companion object {
        const val CHANNEL_ID = "virsivaroitukset_alarm"
    }
}
