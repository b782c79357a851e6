/*
 * Exercises LanController's blocking and continuous calls against LanDevice cameras that run in
 * this JVM; each is created through device and stopped after the test, along with any running
 * search. The sync calls return the devices' XML answers as strings. The continuous search reports
 * to a listener on its own until stopRequest is called or a new search takes over.
 */
package com.talletro.requestUtils.lanlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calveren.ymPerson.camera.CameraUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.LanDevice;

/** Against camera stand-ins on this machine; searches go to 127.255.255.255 (set in the pom). */
@RunWith(RobolectricTestRunner.class)
public class LanControllerTest {
    private final List<LanDevice> devices = new CopyOnWriteArrayList<>();

    @After
    public void stop() {
        // stopRequest runs first, so no search is still running once the devices are gone.
        LanController.stopRequest();
        for (LanDevice d : devices) d.stop();
    }

    private LanDevice device(String mac) throws Exception {
        // Names run C0, C1 and so on in creation order; every device starts with the password
        // admin, which the password test relies on.
        LanDevice d = new LanDevice(mac, "C" + devices.size(), "admin");
        devices.add(d);
        return d;
    }

    @Test
    public void searchFindsEveryCameraWithItsInformation() throws Exception {
        device("AA:01");
        device("AA:02");
        // One search is expected to gather the answers of all running devices into a single
        // string.
        String found = LanController.LanSyncSearchAllDevice("phone");
        assertTrue(found.contains("<mac>AA:01</mac>") && found.contains("<mac>AA:02</mac>"));

        // Information comes one device per line, so two devices give two lines.
        String[] information = LanController.LanSyncGetAllDeviceInformation("phone").split("\n");
        assertEquals(2, information.length);
        JSONObject first = new JSONObject(CameraUtils.parserDeviceXML(information[0]));
        // parserDeviceXML is expected to turn one device's XML into a JSON object of seven fields,
        // its address among them.
        assertEquals(7, first.length());
        assertEquals("127.0.0.1", first.getString("ip"));
    }

    @Test
    public void settingsAreAppliedAndAWrongPasswordRefused() throws Exception {
        LanDevice camera = device("AA:01");
        assertEquals("<result>ok</result>", LanController.LanSyncSetWirelessWifiConnectInformationForDevice(
                "127.0.0.1", "phone", "AA:01", "home-5G", "WPA2", "pass word"));
        String wifi = LanController.LanSyncGetWirelessWifiConnectInformationForDevice("127.0.0.1", "phone", "AA:01");
        assertTrue(wifi.contains("<wifi_ssid>home-5G</wifi_ssid>"));

        // The old password must match: guess is refused and admin accepted, after which the device
        // stores new.
        assertEquals("<result>wrong password</result>",
                LanController.LanSyncChangeSystemLocalNetworkAccessPassword("127.0.0.1", "guess", "new"));
        assertEquals("<result>ok</result>",
                LanController.LanSyncChangeSystemLocalNetworkAccessPassword("127.0.0.1", "admin", "new"));
        LanController.LanSyncChangeLanguage("127.0.0.1", "zh");
        LanController.LanSyncChangeDNS("127.0.0.1", "10.0.0.1", "10.0.0.2");
        LanController.LanSyncBindSeed("127.0.0.1", "did-9", "seed-9");
        // Values are read back from the device itself; the DNS call is expected to store its
        // second address as main_ip.
        assertEquals("new", camera.get("password"));
        assertEquals("zh", camera.get("language"));
        assertEquals("10.0.0.2", camera.get("main_ip"));
        assertEquals("seed-9", camera.get("bind_seed"));
        assertEquals(32, LanController.getFourStringPassword("1234").length());
    }

    /** Records the answers a continuous search hands on. */
    static class Answers extends CopyOnWriteArrayList<String> implements LanTaskResultListener {
        public void OnSuccess(LanApiType type, String string) {
            add(type + " " + string);
        }

        public void OnFail(LanApiType type, Exception e) {
            add("fail " + e);
        }
    }

    @Test
    public void continuousSearchReportsUntilStoppedOrReplaced() throws Exception {
        device("AA:01");
        Answers first = new Answers();
        // The continuous call returns at once and keeps reporting; 2.5 seconds must be enough for
        // at least two reports.
        LanController.LanGetAllDeviceInformation("phone", first);
        Thread.sleep(2500);
        assertTrue(first.size() >= 2);
        assertTrue(first.get(0).startsWith("GetAllDeviceInformation <device>"));

        Answers second = new Answers();
        // Starting a second search replaces the first: after a short settle the first list's count
        // must stay fixed while the second keeps growing.
        LanController.LanGetAllDeviceInformation("phone", second);
        Thread.sleep(100);
        int firstCount = first.size();
        Thread.sleep(2500);
        assertEquals(firstCount, first.size());
        assertTrue(second.size() >= 2);

        LanController.stopRequest();
        // The wait lets a round already under way finish before the count is taken; after that no
        // more answers may arrive.
        Thread.sleep(1200);
        int secondCount = second.size();
        Thread.sleep(1500);
        assertEquals(secondCount, second.size());
    }
}
