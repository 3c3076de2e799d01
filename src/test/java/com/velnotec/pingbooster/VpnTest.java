/*
 * Drives the VPN start and stop path by hand. The shadowed Builder records the DNS servers passed
 * to it and returns one end of a pipe in place of a real tunnel. The first test stores a server
 * entry and requests a start, then builds the service from the captured intent. It checks the
 * servers, checks that the tunnel opens and is closed by stopVpn, and checks that the static
 * instance is cleared on destroy. The second test checks that no service is started without
 * consent.
 */
package com.velnotec.pingbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.velnotec.daedalus.Daedalus;
import com.velnotec.daedalus.service.DaedalusVpnService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

@Config(shadows = VpnTest.ShadowVpnBuilder.class)
public class VpnTest extends AppTest {

    /** establish() needs the system's VPN service: this one keeps the builder's DNS servers and gives a pipe. */
    @Implements(VpnService.Builder.class)
    public static class ShadowVpnBuilder {
        /**
         * Static so the test can read what the shadow saw after the service created and used its
         * own builder.
         */
        static List<String> dnsServers;
        @RealObject VpnService.Builder builder;

        @Implementation
        protected ParcelFileDescriptor establish() throws IOException {
            // The servers are read by reflection from the builder's private config, because the
            // builder has no getter for them.
            dnsServers = ReflectionHelpers.getField(ReflectionHelpers.getField(builder, "mConfig"), "dnsServers");
            // createPipe returns read and write ends; only the read end, index 0, serves as the
            // tunnel descriptor.
            return ParcelFileDescriptor.createPipe()[0];
        }
    }

    @Test
    public void vpnRunsWithTheLastServersAddressesAndStops() {
        // A null prepare result means VPN consent is already granted, so the start is not blocked.
        ShadowVpnService.setPrepareResult(null);
        // Of this stored entry, only the two space-separated addresses between the first and
        // second '#' are expected as DNS servers, per the assertion below.
        app.getPrefs().setLastDnsServer("Quad9#9.9.9.9 149.112.112.112#40.32");
        Daedalus.startVpn(app);
        // startVpn only requests a start; the service lifecycle is then run from that same intent.
        Intent start = nextStartedService(DaedalusVpnService.class);
        ServiceController<DaedalusVpnService> vpn = Robolectric.buildService(DaedalusVpnService.class, start)
                .create().startCommand(0, 1);
        assertEquals(Arrays.asList("9.9.9.9", "149.112.112.112"), ShadowVpnBuilder.dnsServers);
        ParcelFileDescriptor tunnel = vpn.get().descriptor;
        assertTrue(tunnel.getFileDescriptor().valid());

        Daedalus.stopVpn(app);
        // An invalid descriptor shows that stopVpn closed the tunnel itself, not just requested a
        // stop.
        assertFalse(tunnel.getFileDescriptor().valid());
        assertEquals(DaedalusVpnService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        vpn.destroy();
        assertNull(DaedalusVpnService.instance);
    }

    @Test
    public void vpnIsNotStartedWithoutConsent() {
        // Without a granted prepare result, activation must report false and leave nothing in the
        // started-services queue.
        assertFalse(Daedalus.activateService(app, true));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
