/*
 * Exercises the camera helpers on Robolectric's file system and XML parser. A screenshot is
 * written under a per-camera folder, listed as a file URI, then deleted. Device and setting XML
 * documents are flattened into JSON objects of the tags the parser keeps. The listing is read
 * again after the delete, so it reflects the folder's current contents.
 */
package com.calveren.ymPerson.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraUtilsTest {

    @Test
    public void screenImageIsSavedListedAndDeleted() {
        // An 8 by 8 bitmap is enough to produce a non-empty JPEG, written under external storage
        // at YmPerson/screenImage/ followed by the camera id.
        String path = CameraUtils.saveScreenImage("cam1", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertTrue(path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/YmPerson/screenImage/cam1/"));
        assertTrue(path.endsWith(".jpg"));
        assertTrue(new File(path).length() > 0);
        assertEquals(List.of("file://" + path), CameraUtils.getScreenImages("cam1"));

        CameraUtils.delFile(path);
        assertFalse(new File(path).exists());
        assertEquals(List.of(), CameraUtils.getScreenImages("cam1"));
    }

    @Test
    public void deviceAndSettingXmlBecomeJson() throws Exception {
        // Eight child tags are given but only seven keys come back, because the tag named other is
        // not one the parser keeps.
        JSONObject device = new JSONObject(CameraUtils.parserDeviceXML("<device><model>C1</model><version>2.1</version>"
                + "<hardware>h3</hardware><wifi_ssid>home</wifi_ssid><wifi_signal>80</wifi_signal>"
                + "<ip>192.168.1.9</ip><mac>AA:BB</mac><other>x</other></device>"));
        assertEquals(7, device.length());
        assertEquals("C1", device.getString("model"));
        assertEquals("home", device.getString("wifi_ssid"));
        assertEquals("AA:BB", device.getString("mac"));

        JSONObject setting = new JSONObject(CameraUtils.parserSettingXML(
                "<setting><led_on>1</led_on><audio_online>0</audio_online><angle>90</angle></setting>"));
        assertEquals("1", setting.getString("led_on"));
        assertEquals("90", setting.getString("angle"));

        // Mismatched tags make the device parser return an empty string instead of throwing.
        assertEquals("", CameraUtils.parserDeviceXML("<device><model>C1</device>"));
    }
}
