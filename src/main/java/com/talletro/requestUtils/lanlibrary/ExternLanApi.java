package com.talletro.requestUtils.lanlibrary;

import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the cameras over UDP: a request is a small XML document sent to DEVICE_PORT, and each
 * camera answers with XML. Searches go to the search address (the LAN's broadcast address, or the
 * system property lanlibrary.searchAddress), the other calls to the camera at remoteIP.
 */
public class ExternLanApi {
	public static final int DEVICE_PORT = 18600;
	/** How long a search collects answers, and how long a call waits for its camera. */
	static final int SEARCH_WINDOW = 1000;
	static final int ANSWER_TIME_OUT = 3000;

	static String searchAddress() {
		return System.getProperty("lanlibrary.searchAddress", "255.255.255.255");
	}

	/** The MD5 of the four-character string, in hex. */
	public static String getFourStringPassword(String fourStr) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(fourStr.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			return null;
		}
	}

	public static String SearchAllDevice(String localMac) {
		return search("search", localMac, true);
	}

	public static String SearchCurrentDevice(String localMac) {
		return search("search", localMac, false);
	}

	public static String getAllDeviceInformation(String localMac) {
		return search("device_information", localMac, true);
	}

	public static String getCurrentDeviceInformation(String localMac) {
		return search("device_information", localMac, false);
	}

	public static String setWirelessWifiForDevice(String remoteIP, String localMac, String remoteMac, String ssid, String encryption, String key) {
		return call(remoteIP, request("set_wifi", "local_mac", localMac, "remote_mac", remoteMac, "ssid", ssid, "encryption", encryption, "key", key));
	}

	public static String getWirelessWifiConnectInformationForDevice(String remoteIP, String localMac, String remoteMac) {
		return call(remoteIP, request("get_wifi", "local_mac", localMac, "remote_mac", remoteMac));
	}

	public static String changeSystemLocalNetworkAccessPassword(String remoteIP, String oldPassword, String newPassword) {
		return call(remoteIP, request("change_password", "old_password", oldPassword, "new_password", newPassword));
	}

	public static String changeLanguage(String remoteIP, String language) {
		return call(remoteIP, request("change_language", "language", language));
	}

	public static String changeDNS(String remoteIP, String apiIP, String mainIP) {
		return call(remoteIP, request("change_dns", "api_ip", apiIP, "main_ip", mainIP));
	}

	public static String BindSeed(String remoteIP, String deviceID, String bindSeed) {
		return call(remoteIP, request("bind_seed", "device_id", deviceID, "bind_seed", bindSeed));
	}

	static String request(String cmd, String... namesAndValues) {
		StringBuilder sb = new StringBuilder("<request><cmd>").append(cmd).append("</cmd>");
		for (int i = 0; i < namesAndValues.length; i += 2) {
			String value = namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1];
			sb.append('<').append(namesAndValues[i]).append('>')
					.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
					.append("</").append(namesAndValues[i]).append('>');
		}
		return sb.append("</request>").toString();
	}

	/** Every answer to a search, one per line ("" when none came), or the first one alone. */
	private static String search(String cmd, String localMac, boolean all) {
		try {
			List<String> answers = exchange(searchAddress(), request(cmd, "local_mac", localMac), all);
			if (all) return String.join("\n", answers);
			return answers.isEmpty() ? null : answers.get(0);
		} catch (IOException e) {
			return all ? "" : null;
		}
	}

	/** The camera's answer, or null when it doesn't answer. */
	private static String call(String remoteIP, String message) {
		try {
			List<String> answers = exchange(remoteIP, message, false);
			return answers.isEmpty() ? null : answers.get(0);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Sends the message and collects answers: all that come within the search window, or the
	 * first within the answer time-out.
	 */
	static List<String> exchange(String host, String message, boolean all) throws IOException {
		List<String> answers = new ArrayList<>();
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.setBroadcast(true);
			byte[] data = message.getBytes(StandardCharsets.UTF_8);
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), DEVICE_PORT));
			long end = System.currentTimeMillis() + (all ? SEARCH_WINDOW : ANSWER_TIME_OUT);
			byte[] buffer = new byte[8192];
			while (System.currentTimeMillis() < end && (all || answers.isEmpty())) {
				socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				try {
					socket.receive(packet);
				} catch (SocketTimeoutException e) {
					break;
				}
				answers.add(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
			}
		}
		return answers;
	}
}
