package com.amazon.dataplanmanager.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemProperties;
import android.util.Log;

import com.amazon.dataplanmanager.metrics.URLSanitizer;
import com.amazon.dcp.settings.SettingInteger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang3.StringUtils;

/**
 * Class that encapsulates routing mechanism through WAN interface.
 */
public class HIPRILauncher {


    private static final String TAG = "DataPlanManager.HIPRILauncher";

    private static final SettingInteger CONNECTIVITY_MANAGER_NUM_POLLS = new SettingInteger(
            "hipri_connectivity_manager_num_polls", 30);

    /**
     * Interval in milliseconds between polls of the HIPRI mobile TYPE_MOBILE_HIPRI = 5 state while
     * waiting for STATE_CONNECTED
     */
    private static final SettingInteger CONNECTIVITY_MANAGER_POLLING_INTERVAL_MILLIS
            = new SettingInteger("hipri_connectivity_manager_polling_interval_millis", 1000);

    /**
     * System property holding the network restore delay.
     */
    private static final String NETWORK_RESTORE_DELAY_PROP_NAME = "android.telephony.apn-restore";

    /**
     * Default value defined by ACOS Data Plans product for network restore delay
     */
    private static final int NETWORK_RESTORE_DELAY_ACOS_DEFAULT_IN_MILLIS = 60000;

    /**
     * @return The network restore delay in ms, or the default if the system property is not numeric
     */
    public int getNetworkRestoreDelayInMillis() {
        // The 60000 ms default is kept unless the system property parses as an int.
        int delayTimeMs = NETWORK_RESTORE_DELAY_ACOS_DEFAULT_IN_MILLIS;

        String delay = SystemProperties.get(NETWORK_RESTORE_DELAY_PROP_NAME);

        // isNumeric accepts digits only, so signs, spaces and decimals fall back to the default.
        if (StringUtils.isNumeric(delay)) {
            // Digit strings too large for an int, such as "99999999999", still throw here and keep
            // the default.
            try {
                delayTimeMs = Integer.valueOf(delay);
            } catch (NumberFormatException e) {
                Log.d(TAG,
                        String.format(
                                "Invalid value %s for network_restore_delay set by android. "
                                        + "Returning ACOS default.",
                                delay)
                );
            }
        }

        return delayTimeMs;
    }

    /**
     * Enables usage of wan radio for specified address
     *
     * @param address
     *         string with URL or IP address of host to route
     * @param mContext
     *         Context to retrieve app resources and system components
     * @return true if successful, otherwise false.
     */
    public boolean useWanHipriForAddress(String address, Context mContext) {
        // Stays true only if every step succeeds; each failure branch sets false and skips the
        // later steps.
        boolean resultBool = true;

        Log.i(TAG, String.format("Enable wan HIPRI for address: %s", URLSanitizer.sanitizeUrl(address)));

        ConnectivityManager connectivityManager;
        connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager) {
            Log.e(TAG, "Can't retrieve connectivity manager.");
            resultBool = false;
        } else if (null == connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI)) {
            Log.e(TAG, "The device has no TYPE_MOBILE_HIPRI network.");
            resultBool = false;
        } else {
            NetworkInfo.State state;
            state = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI).getState();
            Log.d(TAG, "TYPE_MOBILE_HIPRI network state: " + state);
            int resultInt;
            // The feature is requested on TYPE_MOBILE, while the state polled and the route
            // requested use TYPE_MOBILE_HIPRI. A result of -1 means the request failed.
            resultInt = connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
                    "enableHIPRI");
            Log.d(TAG, "startUsingNetworkFeature for enableHIPRI result: " + resultInt);
            if (-1 == resultInt) {
                Log.e(TAG, "Wrong result of startUsingNetworkFeature, maybe problems");
                resultBool = false;
            } else {
                String hostName = extractAddressFromUrl(address);
                Log.d(TAG, "Source address: " + address);
                Log.d(TAG, "Destination host address to route: " + hostName);
                // If no host can be cut out of the address, the raw string is passed to the lookup
                // instead.
                if (StringUtils.isBlank(hostName)) {
                    hostName = address;
                }
                int addr;
                addr = lookupHost(hostName);
                if (-1 == addr) {
                    Log.e(TAG, "Wrong host address transformation, result was -1");
                    resultBool = false;
                } else {

                    try {
                        // This polls at most NUM_POLLS times, INTERVAL apart. With the defaults
                        // that is up to 30 polls at 1000 ms, about 30 s of blocking on the calling
                        // thread.
                        for (int i = 0; i < CONNECTIVITY_MANAGER_NUM_POLLS.getValue(); i++) {
                            state = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI).getState();
                            if (state.compareTo(NetworkInfo.State.CONNECTED) == 0) {
                                break;
                            } else {
                                Thread.sleep(CONNECTIVITY_MANAGER_POLLING_INTERVAL_MILLIS
                                        .getValue());
                            }
                        }
                    } catch (InterruptedException e) {
                        // Stop polling and request the route anyway
                    }
                    // The route is requested even if polling ran out or was interrupted before
                    // CONNECTED was seen.
                    resultBool = connectivityManager.requestRouteToHost(
                            ConnectivityManager.TYPE_MOBILE_HIPRI, addr);
                    if (resultBool) {
                        Log.i(TAG, "HIPRI on.");
                    } else {
                        Log.e(TAG, "Failed to find route to host.");
                    }
                }
            }
        }

        return resultBool;
    }

    /**
     * Removing extra components from URL: scheme, port, path and arguments.
     *
     * @param url
     *         String with URL
     * @return String containing extracted host name, empty if no host name is detected
     */
    private String extractAddressFromUrl(String url) {
        int pos = url.indexOf("://");
        if (pos > 0) {
            url = url.substring(pos + 3);
        }
        pos = url.indexOf(':');
        if (pos >= 0) {
            url = url.substring(0, pos);
        }
        pos = url.indexOf('/');
        if (pos >= 0) {
            url = url.substring(0, pos);
        }
        pos = url.indexOf('?');
        if (pos >= 0) {
            url = url.substring(0, pos);
        }
        return url;
    }

    /**
     * @param hostname
     *         String with host name or IP address.
     * @return the IP address as an integer in the format expected by the framework
     */
    public int lookupHost(String hostname) {
        InetAddress inetAddress;
        try {
            // getByName may do a blocking DNS lookup for names. Literal IP strings are parsed
            // directly.
            inetAddress = InetAddress.getByName(hostname);
        } catch (UnknownHostException e) {
            return -1;
        }
        return translateAddressFromBytesToInteger(inetAddress.getAddress());
    }

    /**
     * A null input, or any but the four bytes of an IPv4 address, returns -1, the same failure
     * value lookupHost uses.
     */
    public int translateAddressFromBytesToInteger(byte[] addrBytes) {
        if (addrBytes == null || addrBytes.length != 4) {
            return -1;
        }
        ByteBuffer buffer = ByteBuffer.wrap(addrBytes);
        // The first octet goes into the low byte. For example, bytes 192,168,1,2 give 0x0201A8C0.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer.getInt();
    }
}
