package com.velnotec.pingbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velnotec.daedalus.service.DaedalusVpnService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;

import app.boost.AppSettings;

/**
 * Runs the booster service end to end and checks what it leaves behind: the stored DNS server, the
 * boost count, the notification and the VPN restart. The helper asks the ping controller to start
 * a boost, takes the start request that call produced and feeds that intent to a ServiceBooster
 * built by Robolectric.
 */
public class BoostTest extends AppTest {

    private ServiceController<ServiceBooster> boost(int from) {
        app.getPingController().startBooster(app, from);
        Intent start = nextStartedService(ServiceBooster.class);
        return Robolectric.buildService(ServiceBooster.class, start).create().startCommand(0, 1);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void boostSavesTheFastestServerRestartsTheVpnAndNotifies() {
        // A null prepare result means VPN consent is already given, so the booster may restart the
        // VPN without asking.
        ShadowVpnService.setPrepareResult(null);
        app.getPrefs().setLastContinentCode("SA");
        ServiceController<ServiceBooster> booster = boost(0);
        // With SA as the last continent, the booster saves this entry in name#addresses#number
        // form.
        assertEquals("Google#8.8.8.8 8.8.4.4#36.05", app.getPrefs().getLastDnsServer());
        assertEquals(1, AppSettings.prefs.getInt("KEY_RAM_CdadRED65", 0));
        assertNotNull(shadowOf(notifications()).getNotification(250));
        assertEquals(DaedalusVpnService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // The VPN is stopped at once and started again only after the main looper advances five
        // seconds; the booster then stops itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        nextStartedService(DaedalusVpnService.class);
        assertTrue(shadowOf(booster.get()).isStoppedBySelf());

        // the notification's button
        new ReceiverNotifClick().onReceive(app, new Intent(app, ReceiverNotifClick.class));
        assertEquals("0", nextStartedService(ServiceBooster.class).getStringExtra("FROM_WHERE_EXTRA"));
    }

    @Test
    public void switchedOffNotificationIsNotPosted() {
        // Turns the notification setting off; the boost is still counted but nothing is posted.
        AppSettings.prefs.edit().putBoolean("KEY_NO42Y_BOOST987h", false).commit();
        boost(3);
        assertEquals(1, AppSettings.prefs.getInt("KEY_RAM_CdadRED65", 0));
        assertNull(shadowOf(notifications()).getNotification(253));
    }
}
