package com.velnotec.pingbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velnotec.daedalus.service.DaedalusVpnService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;

import app.boost.AppSettings;

/**
 * Checks the broadcast receivers and the screen event service that start boosts. Most tests enable
 * one feature in AppSettings.prefs, let the ping controller arm alarms, fire the earliest alarm
 * and read the source named by the resulting ServiceBooster start. Screen events are checked
 * through the alarms they leave armed, and boot through the services and alarms it restores.
 */
public class ReceiversTest extends AppTest {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Gives the class name that the alarm's PendingIntent points at, used to tell which receiver
     * or service an alarm reaches.
     */
    private static String target(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
    }

    /** Arms the alarms as the settings say and fires the next one, which must reach the receiver. */
    private void fireNextAlarm(Class<?> receiver) throws PendingIntent.CanceledException {
        app.getPingController().scheduleAlarms();
        // Takes the earliest alarm off the shadow's schedule before firing it, so a later call
        // starts from a fresh list.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(receiver.getName(), target(alarm));
        alarm.operation.send();
        // Idles the main looper so that work queued by the receiver runs before the caller checks
        // for a service start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Replaces the memory report of the activity manager, so the receivers see the given total,
     * available and low-memory values.
     */
    private void setMemory(long total, long available, boolean low) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = total;
        memory.availMem = available;
        memory.lowMemory = low;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    private String boostedFrom() {
        return nextStartedService(ServiceBooster.class).getStringExtra("FROM_WHERE_EXTRA");
    }

    @Test
    public void smartBoostRunsOnLowMemoryOnly() throws Exception {
        AppSettings.prefs.edit().putBoolean("KEY_SMARTT31_BOOST_ONOFF23", true).commit();
        // With 3000 of 4000 free and no low-memory flag, no boost starts; with 100 free and the
        // flag set, a boost starts from source "1".
        setMemory(4000, 3000, false);
        fireNextAlarm(ReceiverSmart.class);
        assertNull(shadowOf(app).getNextStartedService());
        setMemory(4000, 100, true);
        fireNextAlarm(ReceiverSmart.class);
        assertEquals("1", boostedFrom());
    }

    @Test
    public void ramLevelBoostRunsWhenUsedRamReachesTheLevel() throws Exception {
        AppSettings.prefs.edit().putBoolean("KEY_RAM_2424NTAGE_BOOST_ONOFF34", true).commit();
        setMemory(4000, 1000, false);
        // 75 % used, below the default level (index 4: 80 %)
        fireNextAlarm(ReceiverRAMLevel.class);
        assertNull(shadowOf(app).getNextStartedService());
        // Lowering the stored level to index 3 makes the same 75 % use reach it, so the boost
        // starts from source "2".
        AppSettings.prefs.edit().putInt("KEY_RAM_PERCEN46gOST_LVL86", 3).commit();
        fireNextAlarm(ReceiverRAMLevel.class);
        assertEquals("2", boostedFrom());
    }

    @Test
    public void intervalBoostRunsAndArmsTheNextInterval() throws Exception {
        AppSettings.prefs.edit().putBoolean("KEY_INT75h_BOOST_ONOFF212", true).commit();
        fireNextAlarm(ReceiverPeriodicInterval.class);
        assertEquals("3", boostedFrom());
        // After six seconds of looper time, the next interval alarm must lie between 3,590,000 and
        // 3,594,000 ms ahead, that is 59 min 50 s to 59 min 54 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ShadowAlarmManager.ScheduledAlarm next = alarms().getNextScheduledAlarm();
        assertEquals(ReceiverPeriodicInterval.class.getName(), target(next));
        long in = next.triggerAtTime - System.currentTimeMillis();
        assertTrue(in > 3590000 && in <= 3594000);
    }

    @Test
    public void screenOffSchedulesABoostOneSecondLater() {
        AppSettings.prefs.edit().putBoolean("KEY_Ssew43_BOOST_ONOFF543", true).commit();
        // The created detector registers for screen broadcasts, so a screen-off sent through the
        // application reaches it.
        Robolectric.buildService(ServiceScreenEventDetector.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(ServiceBooster.class.getName(), target(alarm));
        assertEquals("4", shadowOf(alarm.operation).getSavedIntent().getStringExtra("FROM_WHERE_EXTRA"));
        // The alarm targets ServiceBooster directly with source "4" and fires at most one second
        // after now.
        long in = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(in > 0 && in <= 1000);
    }

    @Test
    public void screenEventSettingChoosesTheEvents() {
        AppSettings.prefs.edit().putBoolean("KEY_Ssew43_BOOST_ONOFF543", true).commit();
        String[] events = {Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON};
        // setting -> whether screen off, then screen on, leaves a boost armed
        boolean[][] armed = {{true, false}, {false, true}, {true, true}};
        for (int setting = 0; setting < armed.length; setting++) {
            AppSettings.prefs.edit().putInt("KEY_S242_BOOST_EVNT87", setting).commit();
            for (int e = 0; e < events.length; e++) {
                new ReceiverScreenEvent().onReceive(app, new Intent(events[e]));
                // Each event is checked alone: the assertion counts the alarms, then
                // getNextScheduledAlarm removes the armed one, if any, before the next event.
                assertEquals("setting " + setting + " " + events[e], armed[setting][e] ? 1 : 0, alarms().getScheduledAlarms().size());
                alarms().getNextScheduledAlarm();
            }
        }
        // an event that does not match the setting cancels a pending boost
        AppSettings.prefs.edit().putInt("KEY_S242_BOOST_EVNT87", 0).commit();
        // Under setting 0, screen-off arms a boost and the following screen-on must cancel it,
        // leaving no alarm.
        new ReceiverScreenEvent().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        new ReceiverScreenEvent().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void bootRestoresTheVpnDetectorsAlarmsAndFloatingButton() {
        ShadowVpnService.setPrepareResult(null);
        AppSettings.prefs.edit().putBoolean("settings_boot", true)
                .putBoolean("KEY_SMARTT31_BOOST_ONOFF23", true)
                .putBoolean("KEY_GAME_adCH_BOOST865", true)
                .putBoolean("KEY_FLO24sfG_BOOSTER87587", true).commit();
        // With boot restore on, the receiver must start the VPN (consent being granted), the
        // launch detector and the floating button in that order, then arm the smart boost alarm.
        new ReceiverRestart().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        nextStartedService(DaedalusVpnService.class);
        nextStartedService(ServiceAppLaunchDetector.class);
        nextStartedService(FloatingService.class);
        assertEquals(ReceiverSmart.class.getName(), target(alarms().getNextScheduledAlarm()));
    }
}
