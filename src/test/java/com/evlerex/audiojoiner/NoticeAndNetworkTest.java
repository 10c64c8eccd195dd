/*
 * Checks two parts of the app under Robolectric. The first is the broadcast receiver, which should
 * post one promotion notification whose tap opens Home. The second is ConnectionNetworkInfo: its
 * Wi-Fi and mobile checks are compared with the transport of the active network, and its IP lookup
 * with the addresses the host's own interfaces report. The network checks set shadow capabilities
 * directly, while the address check reads the real machine's interfaces.
 */
package com.evlerex.audiojoiner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoticeAndNetworkTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aBroadcastPostsThePromotionThatOpensHome() {
        // The explicit intent targets the broadcast class, and idling the main looper lets its
        // onReceive run before the check.
        app.sendBroadcast(new Intent(app, broadcast.class));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Merge mp3 songs in few seconds", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent returns the intent wrapped inside the notification's PendingIntent.
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(Home.class.getName(), opens.getComponent().getClassName());
    }

    /**
     * Gives the current active network capabilities with just this one transport. A later call
     * replaces the earlier one.
     */
    private void activeTransport(int transport) {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    @Test
    public void wifiOrMobileByTheActiveNetworksTransport() {
        activeTransport(NetworkCapabilities.TRANSPORT_WIFI);
        assertTrue(ConnectionNetworkInfo.isConnectedWifi(app));
        assertFalse(ConnectionNetworkInfo.isConnectedMobile(app));
        activeTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        assertFalse(ConnectionNetworkInfo.isConnectedWifi(app));
        assertTrue(ConnectionNetworkInfo.isConnectedMobile(app));

        // Once the default network is inactive, both checks are false even though the cellular
        // transport is still set.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        assertFalse(ConnectionNetworkInfo.isConnectedWifi(app));
        assertFalse(ConnectionNetworkInfo.isConnectedMobile(app));
    }

    @Test
    public void theFirstAddressOfEachFamilyThatIsNotLoopback() throws Exception {
        List<String> v4 = new ArrayList<>();
        List<String> v6 = new ArrayList<>();
        // Builds the expected values by the same rule the method must follow: skip loopback, use a
        // colon to mean IPv6, drop any zone after "%" and uppercase the text.
        for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(face.getInetAddresses())) {
                if (!address.isLoopbackAddress()) {
                    String text = address.getHostAddress();
                    (text.contains(":") ? v6 : v4).add(text.split("%")[0].toUpperCase());
                }
            }
        }
        // The appended empty entries make the expected result empty when the host has no address
        // of that family.
        v4.add("");
        v6.add("");
        // true asks for the IPv4 address and false for the IPv6 one.
        assertEquals(v4.get(0), ConnectionNetworkInfo.getIPAddress(true));
        assertEquals(v6.get(0), ConnectionNetworkInfo.getIPAddress(false));
    }
}
