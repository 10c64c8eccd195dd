/*
 * Static helpers that report the device's network state. One walks every network interface to find
 * the first non-loopback address of the requested IP family. The others ask ConnectivityManager
 * whether an active network exists and which transport it uses: on API 23 and later they read the
 * active network's NetworkCapabilities, and on older releases they fall back to the legacy
 * NetworkInfo type and connected flag. No state is kept between calls, so the methods can be used
 * in any order.
 */
package com.evlerex.audiojoiner;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class ConnectionNetworkInfo {


    /**
     * Returns the first non-loopback address whose family matches useIPv4, in interface
     * enumeration order. IPv6 results are upper-cased with the zone suffix cut, so fe80::1%wlan0
     * becomes FE80::1. If no address matches, or any exception is thrown while enumerating, the
     * result is an empty string.
     */
    public static String getIPAddress(boolean useIPv4) {
        String sIPStr="";
        try {
            List<NetworkInterface> allinterface= Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface thisnetInt:allinterface)
            {
                List<InetAddress> allInetAddresses= Collections.list(thisnetInt.getInetAddresses());
                for (InetAddress inetAddress:allInetAddresses)
                {
                    if(!inetAddress.isLoopbackAddress())
                    { sIPStr=inetAddress.getHostAddress();
                        System.out.println("_IP ADDress..."+sIPStr);
                       boolean isipv4 =(sIPStr.indexOf(':') < 0);
                        if (useIPv4)
                        { if(isipv4)
                            return sIPStr;
                        }
                        else
                               {
                            if (!isipv4) {
                                int delim = sIPStr.indexOf('%'); // drop ip6 zone suffix
                                return delim<0 ? sIPStr.toUpperCase() : sIPStr.substring(0, delim).toUpperCase();

                            }
               }
                    }
                }
            }
        }
        catch (Exception ex)
        {}

        return "";
    }

    // Get a reference to the ConnectivityManager to check state of network connectivity
    public static NetworkInfo getNetworkInfo(Context context)
    {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Can be null when no network is active; the pre-M branches below check for that before
        // reading it.
        return connMgr.getActiveNetworkInfo();
    }
    // Check if we're connected to WiFi
    public static boolean isConnectedWifi(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetwork and NetworkCapabilities exist only from Android M, hence the API split.
        // A null capabilities result, as when nothing is active, makes the method return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities nwCapabilities = connMgr.getNetworkCapabilities(connMgr.getActiveNetwork());
            System.out.println("_If wifi connected ..."+nwCapabilities);
            return nwCapabilities != null && nwCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        } else {
            NetworkInfo networkInfo = getNetworkInfo(context);
            System.out.println("_else wifi connected ..."+networkInfo);

            return networkInfo != null && networkInfo.isConnected()
                    && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
    }

    // Check if we're connected to Mobile
    public static boolean isConnectedMobile(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Same split as isConnectedWifi, but tests the cellular transport. On M and later only the
        // transport of the active network is checked, not a separate connected flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities nwCapabilities = connMgr.getNetworkCapabilities(connMgr.getActiveNetwork());
            return (nwCapabilities!=null &&nwCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
        } else {
            NetworkInfo networkInfo = getNetworkInfo(context);
            return networkInfo != null && networkInfo.isConnected()
                    && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        }
    }
}
