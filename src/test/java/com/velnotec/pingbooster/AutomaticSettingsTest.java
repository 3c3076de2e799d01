package com.velnotec.pingbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the switches and the RAM-level spinner of SettingsActivity and checks their side effects.
 * Alarm switches arm and cancel alarms aimed at their receivers, service switches start and stop
 * their services, and the spinner's choice is stored.
 */
public class AutomaticSettingsTest extends AppTest {
    private SettingsActivity activity;

    /**
     * Collects the receiver class that each scheduled alarm's PendingIntent targets, so the test
     * can check which alarms are armed without depending on their order.
     */
    private List<String> armedReceivers() {
        List<String> receivers = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            receivers.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        return receivers;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Throws if no stop is queued, because the stopped-service intent is then null.
     */
    private String nextStopped() {
        return shadowOf(app).getNextStoppedService().getComponent().getClassName();
    }

    @Test
    public void switchesArmAndCancelAlarmsAndStartAndStopServices() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        // Drops service starts made while the activity was set up, so the checks below see only
        // the switches' effects.
        shadowOf(app).clearStartedServices();

        click(R.id.sw_smart_boost);
        click(R.id.sw_ram_boost);
        click(R.id.sw_interval_boost);
        List<String> armed = armedReceivers();
        assertEquals(3, armed.size());
        assertTrue(armed.contains(ReceiverSmart.class.getName()));
        assertTrue(armed.contains(ReceiverRAMLevel.class.getName()));
        assertTrue(armed.contains(ReceiverPeriodicInterval.class.getName()));
        // Turning the same three switches off again must cancel every alarm they armed.
        click(R.id.sw_smart_boost);
        click(R.id.sw_ram_boost);
        click(R.id.sw_interval_boost);
        assertEquals(0, armedReceivers().size());

        click(R.id.sw_screen_event_boost);
        nextStartedService(ServiceScreenEventDetector.class);
        click(R.id.sw_game_boost);
        nextStartedService(ServiceAppLaunchDetector.class);
        click(R.id.sw_floating_booster);
        nextStartedService(FloatingService.class);
        // switching on stopped each service before starting it
        while (shadowOf(app).getNextStoppedService() != null) {
        }
        // With the stop queue drained, each switch turned off must stop exactly its own service,
        // in click order.
        click(R.id.sw_screen_event_boost);
        assertEquals(ServiceScreenEventDetector.class.getName(), nextStopped());
        click(R.id.sw_game_boost);
        assertEquals(ServiceAppLaunchDetector.class.getName(), nextStopped());
        click(R.id.sw_floating_booster);
        assertEquals(FloatingService.class.getName(), nextStopped());

        ((Spinner) activity.findViewById(R.id.sp_ram_level)).setSelection(2);
        idle();
        // The spinner stores the selected index, not a percentage.
        assertEquals(2, app.getPrefs().getRamPercentLevel());
    }
}
