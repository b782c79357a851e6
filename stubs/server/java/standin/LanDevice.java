/*
 * Stand-in for a camera on the LAN (a device that can't be had here). It listens on
 * ExternLanApi.DEVICE_PORT (shared, so several can run on this machine and all hear a search
 * sent to 127.255.255.255), answers with its own information, and applies the settings it is
 * sent to its own state; a wrong old access password is refused.
 */
package standin;

import com.talletro.requestUtils.lanlibrary.ExternLanApi;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LanDevice {
    private static final Pattern FIELD = Pattern.compile("<(\\w+)>([^<]*)</\\1>");
    private final DatagramSocket socket;
    private final Map<String, String> state = new HashMap<>();

    public LanDevice(String mac, String model, String password) throws IOException {
        state.put("mac", mac);
        state.put("model", model);
        state.put("password", password);
        state.put("version", "1.0." + mac.length());
        state.put("hardware", "hw-" + model);
        state.put("ip", "127.0.0.1");
        state.put("wifi_ssid", "");
        state.put("wifi_signal", "0");
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(ExternLanApi.DEVICE_PORT));
        Thread thread = new Thread(this::serve);
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized String get(String field) {
        return state.get(field);
    }

    public void stop() {
        socket.close();
    }

    private String xml(String root, String... fields) {
        StringBuilder sb = new StringBuilder("<" + root + ">");
        for (String f : fields) sb.append('<').append(f).append('>').append(state.get(f)).append("</").append(f).append('>');
        return sb.append("</").append(root).append('>').toString();
    }

    private synchronized String answer(Map<String, String> r) {
        String remoteMac = r.get("remote_mac");
        if (remoteMac != null && !remoteMac.equals(state.get("mac"))) return null;
        switch (r.get("cmd")) {
            case "search":
                return xml("device", "ip", "mac", "model");
            case "device_information":
                return xml("device", "model", "version", "hardware", "wifi_ssid", "wifi_signal", "ip", "mac");
            case "get_wifi":
                return xml("wifi", "wifi_ssid", "encryption", "wifi_signal");
            case "set_wifi":
                state.put("wifi_ssid", r.get("ssid"));
                state.put("encryption", r.get("encryption"));
                state.put("key", r.get("key"));
                state.put("wifi_signal", "80");
                return "<result>ok</result>";
            case "change_password":
                if (!state.get("password").equals(r.get("old_password"))) return "<result>wrong password</result>";
                state.put("password", r.get("new_password"));
                return "<result>ok</result>";
            default: // change_language, change_dns, bind_seed: their fields become the device's
                r.remove("cmd");
                state.putAll(r);
                return "<result>ok</result>";
        }
    }

    private void serve() {
        byte[] buffer = new byte[8192];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                Map<String, String> request = new HashMap<>();
                Matcher m = FIELD.matcher(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                while (m.find()) {
                    request.put(m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
                }
                String answer = request.containsKey("cmd") ? answer(request) : null;
                if (answer != null) {
                    byte[] data = answer.getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }
}
