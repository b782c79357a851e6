package com.calveren.ymPerson.camera;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class CameraUtils {

    /**
     * Writes the bitmap to <external>/YmPerson/screenImage/<devId>/<current millis>.jpg and
     * returns that absolute path, or null on any exception.
     */
    public static String saveScreenImage(String devId, Bitmap bitmap) {
        String path = null;
        try {
            String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YmPerson/screenImage/"+devId+"/";
            File newDir = new File(dirPath);
            if (!newDir.exists()) {
                // The mkdirs result is not checked; if the folder cannot be made, the
                // FileOutputStream constructor throws and the method returns null.
                newDir.mkdirs();
            }
            path = dirPath+System.currentTimeMillis()+".jpg";
            File file = new File(path);
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Reset so the caller gets null instead of the path of a file that may be missing or
            // only partly written.
            path = null;
        }
        return path;
    }

    /**
     * Returns every entry of the device folder, not only .jpg files, in listFiles order, which is
     * unsorted; the list is empty when the folder is missing.
     */
    public static List<String> getScreenImages(String devId) {
        List<String> list = new ArrayList<>();
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YmPerson/screenImage/"+devId+"/";
            File dir = new File(path);
            if (dir.exists()) {
                File[] files = dir.listFiles();
                // listFiles returns null when the path is not a directory or cannot be read.
                if (files != null) {
                    for (File f : files) {
                        list.add("file://"+f.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Does nothing when the path does not exist, and ignores the result of delete.
     */
    public static void delFile(String path) {
        File file = new File(path);
        if (file.exists()) file.delete();
    }

    /**
     * Collects led_on, audio_online and angle at any depth as string values, so
     * <s><led_on>1</led_on></s> gives {"led_on":"1"}; a repeated tag keeps its last value, and a
     * missing tag is simply left out. On any parse error the result is "", even if some keys were
     * already read, because the string is only set after the loop ends.
     */
    public static String parserSettingXML(String xml) {
        String string = "";
        try {
            XmlPullParser parser = Xml.newPullParser();
            StringReader reader = new StringReader(xml);
            parser.setInput(reader);
            int eventType = parser.getEventType();
            JSONObject data = new JSONObject();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("led_on".equals(parser.getName())) {
                            // nextText leaves the parser on the matching END_TAG, so the next()
                            // below moves past it; a tag holding child elements makes nextText
                            // throw, which leads to the empty result.
                            data.put("led_on", parser.nextText());
                        } else if("audio_online".equals(parser.getName())) {
                            data.put("audio_online", parser.nextText());
                        } else if("angle".equals(parser.getName())) {
                            data.put("angle", parser.nextText());
                        }
                        break;
                }
                eventType = parser.next();
            }
            string = data.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * Follows the same steps as parserSettingXML, but for the seven device fields from model to
     * mac.
     */
    public static String parserDeviceXML(String xml) {
        String string = "";
        try {
            XmlPullParser parser = Xml.newPullParser();
            StringReader reader = new StringReader(xml);
            parser.setInput(reader);
            int eventType = parser.getEventType();
            JSONObject data = new JSONObject();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("model".equals(parser.getName())) {
                            data.put("model", parser.nextText());
                        } else if("version".equals(parser.getName())) {
                            data.put("version", parser.nextText());
                        } else if("hardware".equals(parser.getName())) {
                            data.put("hardware", parser.nextText());
                        } else if("wifi_ssid".equals(parser.getName())) {
                            data.put("wifi_ssid", parser.nextText());
                        } else if("wifi_signal".equals(parser.getName())) {
                            data.put("wifi_signal", parser.nextText());
                        } else if("ip".equals(parser.getName())) {
                            data.put("ip", parser.nextText());
                        } else if("mac".equals(parser.getName())) {
                            data.put("mac", parser.nextText());
                        }
                        break;
                }
                eventType = parser.next();
            }
            string = data.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }

}
