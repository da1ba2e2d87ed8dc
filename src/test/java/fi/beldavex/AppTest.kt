/*
 * Drives MainActivity under Robolectric and reads shadows of the alarm manager, the notification
 * manager and started activities. Tests that need a setting before startup write SettingsStore and
 * then recreate the activity, because the screen reads the store only when its state is first
 * created. The helpers scroll before clicking or typing because the screen is a single scrolling
 * column. Assertions cover catalog contents, encoded YouTube links, stored alarms and the alarm
 * time armed after settings change.
 */
package fi.beldavex

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import java.time.LocalDateTime
import java.time.ZoneId
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Still in the future when the tests run, so it can be armed; its epoch millis use the system
     * zone to match the trigger time the scheduler is expected to set.
     */
    private val future = LocalDateTime.of(2030, 5, 30, 9, 0)
    private val futureMillis = future.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    /**
     * Trigger time of the next alarm the shadow holds, or null when none is pending.
     */
    private fun armedAt() = shadowOf(context.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()?.triggerAtTime
    private fun notifications() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()
    private fun input(label: String, text: String) = rule.onNodeWithText(label).performScrollTo().performTextInput(text)
    /**
     * Takes the next started activity off the shadow's queue, so a second call sees the following
     * launch.
     */
    private fun opened() = shadowOf(rule.activity).nextStartedActivity.let { it.action to it.dataString }

    @Test
    fun startShowsHeaderAndNonBelieverCatalog() {
        rule.onNodeWithContentDescription("Kesäinen koulu").assertExists()
        rule.onNodeWithText("Kevätjuhla").assertExists()
        rule.onNodeWithText("Kevätjuhlan virret").assertDoesNotExist()
    }

    @Test
    fun songShowsDetailsAndOpensYoutube() {
        click("Kesäpäivä Kangasalla")
        rule.onNodeWithText("Topeliuksen", substring = true).assertExists()
        click("Avaa YouTubessa")
        // A + between words can't come from Uri.encode, so this song's link is expected to be its
        // stored URL rather than a built search.
        assertEquals(Intent.ACTION_VIEW to "https://www.youtube.com/results?search_query=Kes%C3%A4p%C3%A4iv%C3%A4%20Kangasalla%20kuoro", opened())
        click("Takaisin")
        click("Joulupuu on rakennettu")
        click("Avaa YouTubessa")
        assertEquals(Intent.ACTION_VIEW to "https://www.youtube.com/results?search_query=Joulupuu+on+rakennettu", opened())
        click("Takaisin")
        // This song is expected to have neither a URL nor a query, so no button appears.
        click("Tiernapojat")
        rule.onNodeWithText("Avaa YouTubessa").assertDoesNotExist()
    }

    @Test
    fun believerSetBeforeStartShowsBelieverCatalog() {
        SettingsStore.setIsBeliever(context, true)
        rule.activityRule.scenario.recreate()
        rule.onNodeWithContentDescription("Rukoilevat oppilaat").assertExists()
        click("Suvivirsi (Den blomstertid nu kommer)")
        rule.onNodeWithText("med lust och fägring stor.", substring = true).assertExists()
        rule.onNodeWithContentDescription("Nuotit").assertExists()
    }

    @Test
    fun reminderShowsNotificationAndArmsNextAlarm() {
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // One past and one future alarm; the armed time expected below is the future one.
        SettingsStore.setWarningAlarms(context, listOf(WarningAlarm(LocalDateTime.of(2020, 1, 1, 9, 0), ""), WarningAlarm(future, "")))
        // With notifications still off, nothing is expected to be posted.
        ReminderReceiver().onReceive(context, Intent())
        assertTrue(notifications().isEmpty())
        SettingsStore.setShowStudentCap(context, true)
        SettingsStore.setNotificationsEnabled(context, true)
        // Clears any pending alarm, so the armed time checked below comes from the receiver.
        AlarmScheduler.cancel(context)
        ReminderReceiver().onReceive(context, Intent())
        // With the student cap shown, the expected title is the cap message.
        assertEquals("Päättäjäiset lähestyvät: lakki valmiiksi", shadowOf(notifications().single()).contentTitle)
        assertEquals(futureMillis, armedAt())
    }

    @Test
    fun switchesChangeCatalogHeaderAndAlarm() {
        click("Uskova")
        rule.onNodeWithText("Kevätjuhlan virret").assertExists()
        // Recreating checks that the believer choice persisted before the cap switch adds the
        // combined header.
        rule.activityRule.scenario.recreate()
        click("Näytä ylioppilaslakki")
        rule.onNodeWithContentDescription("Rukoilevat ylioppilaat").assertExists()
        SettingsStore.setWarningAlarms(context, listOf(WarningAlarm(future, "")))
        click("Ilmoitukset")
        // Turning notifications on is expected to open the system permission request and arm the
        // stored future alarm; turning them off again leaves nothing armed.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(rule.activity).nextStartedActivityForResult.intent.action)
        assertEquals(futureMillis, armedAt())
        click("Ilmoitukset")
        assertNull(armedAt())
    }

    @Test
    fun alarmsAreChangedRefusedAndDeleted() {
        SettingsStore.setNotificationsEnabled(context, true)
        // Day.month.year text doesn't parse, so the error shows and the store keeps only the alarm
        // it started with.
        input("Aika (2026-05-30T09:00)", "30.5.2030")
        click("Lisää")
        rule.onNodeWithText("Virheellinen aika").assertExists()
        assertEquals(listOf(WarningAlarm(LocalDateTime.of(2026, 5, 30, 9, 0), "")), SettingsStore.warningAlarms(context))
        // Row text is the time, a space and the title; the title is empty, hence the trailing
        // space.
        click("2026-05-30T09:00 ")
        rule.onNodeWithText("Aika (2026-05-30T09:00)").performTextReplacement("2030-05-30T09:00")
        // The newline is expected to be stored as a space.
        input("Otsikko", "Kevät\njuhla")
        click("Tallenna")
        assertEquals(listOf(WarningAlarm(future, "Kevät juhla")), SettingsStore.warningAlarms(context))
        assertEquals(futureMillis, armedAt())
        click("Poista kaikki")
        // Recreating confirms the empty list was persisted, not just shown.
        rule.activityRule.scenario.recreate()
        assertEquals(emptyList<WarningAlarm>(), SettingsStore.warningAlarms(context))
    }
}
