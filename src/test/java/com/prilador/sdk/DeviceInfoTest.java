/*
 * Robolectric tests for DeviceInfo's device profile, its persistent did, network and operator
 * lookups, SSID, day stamp and file helpers. setUp stages a fake phone through the telephony,
 * connectivity, settings and Wi-Fi shadows, and clears DeviceInfo's cached statics so each test
 * starts cold. The did tests pin a lookup order: the in-memory value first, then preferences, then
 * the hidden ".sys" file under Android/. Only when all three are empty is a value derived from the
 * IMEI, and that value is written back to the file and to preferences.
 */
package com.prilador.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.prilador.sdk.utils.PreferencesHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private Application app;
    /**
     * Shadow used to stage IMEIs, subscriber id, permission, network type, SIM state and
     * operators.
     */
    private ShadowTelephonyManager tm;
    private File sys;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        tm = shadowOf(app.getSystemService(TelephonyManager.class));
        // a device's external storage already holds Android/
        new File(DeviceInfo.getSdcardPath(), "Android").mkdirs();
        // Hidden file where the tests expect DeviceInfo to mirror the did.
        sys = new File(DeviceInfo.getSdcardPath() + "/Android/.sys");
        newProcess();
        // The default active network is Wi-Fi; tests that need mobile replace it.
        setNetwork(ConnectivityManager.TYPE_WIFI, "WIFI");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        WifiInfo info = ShadowWifiInfo.newInstance();
        // ssidTodayAndFiles expects getSsid to report this SSID as "home".
        shadowOf(info).setSSID("<home>");
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    /** DeviceInfo caches in statics; each test starts as a new process would */
    private void newProcess() {
        for (String name : new String[]{"did", "operator", "ssid"}) {
            // An empty string marks these statics as unset;
            // getDidLooksInMemoryPreferencesFileThenDerives shows that a filled value otherwise
            // wins over preferences.
            ReflectionHelpers.setStaticField(DeviceInfo.class, name, "");
        }
        DeviceInfo.helper = null;
    }

    /** Robolectric's networks have no type name; a device's have */
    private void setNetwork(int type, String typeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    private void setImeis(String... imeis) {
        // The phone count matches the number of IMEIs, so each slot has a value to report.
        tm.setPhoneCount(imeis.length);
        for (int i = 0; i < imeis.length; i++) {
            tm.setImei(i, imeis[i]);
        }
    }

    @Test
    public void initDeviceInfoFillsDeviceAndSavesDid() throws Exception {
        // Two distinct IMEIs are expected as "ime" and "ime2", in slot order.
        setImeis("861111111111111", "862222222222222");
        DeviceInfo.initDeviceInfo(app);
        JSONObject device = DeviceInfo.device;
        assertEquals("861111111111111", device.getString("ime"));
        assertEquals("862222222222222", device.getString("ime2"));
        String did = device.getString("did");
        // The did has 32 characters, and the same value lands in preferences and in the hidden
        // file.
        assertEquals(32, did.length());
        assertEquals(did, PreferencesHelper.getInstance(app).getDid());
        assertEquals(did, DeviceInfo.readStringFromFile(sys));
        // Checks only that these keys exist, not their values.
        for (String key : ("icc iccid imsi plt ov dpi swidth sheight mdl brd aid lg net opt tver mac si bssid ssid"
                + " ua storesize").split(" ")) {
            assertTrue(key, device.has(key));
        }
    }

    @Test
    public void initDeviceInfoBuildsDeviceWithoutPhoneStatePermission() throws Exception {
        tm.setSubscriberId("460011234567890");
        // Without the phone-state permission, icc is expected as "" while the rest of the profile,
        // such as storesize, is still built.
        tm.setReadPhoneStatePermission(false);
        setNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        DeviceInfo.initDeviceInfo(app);
        assertEquals("", DeviceInfo.device.getString("icc"));
        // A mobile network with no network type set is expected to map to NS_2G.
        assertEquals(DeviceInfo.NetworkState.NS_2G, DeviceInfo.device.getInt("net"));
        assertTrue(DeviceInfo.device.has("storesize"));
    }

    @Test
    public void initDeviceInfoReadsDidBackFromHiddenFileAndSavesNoneWithoutImei() throws Exception {
        // With no IMEI, no saved did and no hidden file, nothing is derived: preferences stay "",
        // no file is created and the profile has no "ime".
        DeviceInfo.initDeviceInfo(app);
        assertEquals("", PreferencesHelper.getInstance(app).getDid());
        assertFalse(sys.exists());
        assertFalse(DeviceInfo.device.has("ime"));

        // A did read from the file is cleaned on the way in: "0123-4567\n" comes back as
        // "01234567" and is copied into preferences.
        DeviceInfo.writeStringToFile(sys, "0123-4567\n");
        DeviceInfo.initDeviceInfo(app);
        assertEquals("01234567", DeviceInfo.device.getString("did"));
        assertEquals("01234567", PreferencesHelper.getInstance(app).getDid());
    }

    @Test
    public void getDidLooksInMemoryPreferencesFileThenDerives() {
        setImeis("861111111111111");
        // All stores are empty, so the did is derived from the IMEI and written to both the file
        // and preferences.
        String derived = DeviceInfo.getDid(app);
        assertEquals(32, derived.length());
        assertEquals(derived, DeviceInfo.readStringFromFile(sys));
        assertEquals(derived, PreferencesHelper.getInstance(app).getDid());

        PreferencesHelper.getInstance(app).saveDid("fromprefs");
        // Within one process the in-memory did wins over a changed preference.
        assertEquals(derived, DeviceInfo.getDid(app));
        newProcess();
        // After a reset, preferences are read before the file, which still holds the derived
        // value.
        assertEquals("fromprefs", DeviceInfo.getDid(app));

        newProcess();
        PreferencesHelper.getInstance(app).saveDid("");
        DeviceInfo.writeStringToFile(sys, "fromfile");
        // With preferences emptied, the file is the fallback.
        assertEquals("fromfile", DeviceInfo.getDid(app));
    }

    @Test
    public void networkStateFollowsActiveNetwork() {
        // A null context gives NS_UNKNOWN rather than an exception.
        assertEquals(DeviceInfo.NetworkState.NS_UNKNOWN, DeviceInfo.getNetWorkState(null));
        assertEquals(DeviceInfo.NetworkState.NS_WIFI, DeviceInfo.getNetWorkState(app));
        setNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        tm.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // On mobile the telephony network type decides the result: LTE maps to NS_4G and UMTS to
        // NS_3G.
        assertEquals(DeviceInfo.NetworkState.NS_4G, DeviceInfo.getNetWorkState(app));
        tm.setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        assertEquals(DeviceInfo.NetworkState.NS_3G, DeviceInfo.getNetWorkState(app));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // No active network at all gives NS_UNKNOWN.
        assertEquals(DeviceInfo.NetworkState.NS_UNKNOWN, DeviceInfo.getNetWorkState(app));
    }

    @Test
    public void operatorComesFromSimOrCdmaNetworkOnceSimIsReady() {
        tm.setSimOperator("46001");
        tm.setNetworkOperator("46003");
        tm.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // With the SIM absent the operator is "", and that empty result is not kept, since the
        // next call sees 46001 once the SIM is ready.
        assertEquals("", DeviceInfo.getOperator(app));
        tm.setSimState(TelephonyManager.SIM_STATE_READY);
        assertEquals("46001", DeviceInfo.getOperator(app));
        // The reset clears the cached operator; on a CDMA phone it then comes from the network
        // operator instead of the SIM.
        newProcess();
        tm.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        assertEquals("46003", DeviceInfo.getOperator(app));
    }

    @Test
    public void ssidTodayAndFiles() {
        assertEquals("home", DeviceInfo.getSsid(app));

        Calendar c = Calendar.getInstance();
        // getToday is the year followed directly by the day of year, without padding, so day 5 and
        // day 50 give numbers of different lengths.
        assertEquals("" + c.get(Calendar.YEAR) + c.get(Calendar.DAY_OF_YEAR), "" + DeviceInfo.getToday());

        File f = new File(DeviceInfo.getSdcardPath(), "f.txt");
        // Reading a missing file gives null.
        assertNull(DeviceInfo.readStringFromFile(f));
        DeviceInfo.writeStringToFile(f, "one");
        DeviceInfo.writeStringToFile(f, "two");
        // A second write replaces the content instead of appending to it.
        assertEquals("two", DeviceInfo.readStringFromFile(f));
    }
}
