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
    private val future = LocalDateTime.of(2030, 5, 30, 9, 0)

    private fun armedAt() = shadowOf(context.getSystemService(AlarmManager::class.java)).getNextScheduledAlarm()?.triggerAtTime
    private fun notifications() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()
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
        rule.onNodeWithText("Zachris Topeliuksen runo, Gabriel Linsénin sävel.").assertExists()
        click("Avaa YouTubessa")
        assertEquals(Intent.ACTION_VIEW to "https://www.youtube.com/results?search_query=Kes%C3%A4p%C3%A4iv%C3%A4%20Kangasalla%20kuoro", opened())
        click("Takaisin")
        click("Joulupuu on rakennettu")
        click("Avaa YouTubessa")
        assertEquals(Intent.ACTION_VIEW to "https://www.youtube.com/results?search_query=Joulupuu+on+rakennettu", opened())
        click("Takaisin")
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
        SettingsStore.setWarningAlarms(context, listOf(WarningAlarm(LocalDateTime.of(2020, 1, 1, 9, 0), ""), WarningAlarm(future, "")))
        ReminderReceiver().onReceive(context, Intent())
        assertTrue(notifications().isEmpty())
        SettingsStore.setShowStudentCap(context, true)
        SettingsStore.setNotificationsEnabled(context, true)
        armedAt()
        ReminderReceiver().onReceive(context, Intent())
        assertEquals("Päättäjäiset lähestyvät: lakki valmiiksi", shadowOf(notifications().single()).contentTitle)
        assertEquals(future.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), armedAt())
    }
}
