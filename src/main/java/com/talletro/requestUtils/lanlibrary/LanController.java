/*
 * Static front end for local-network device operations. Most methods forward straight to
 * ExternLanApi and return its string reply synchronously. LanGetAllDeviceInformation is the
 * asynchronous exception: it keeps at most one MulticastContinueLanClient in a static field and
 * reports to the given listener. Starting a new search or calling stopRequest stops the previous
 * client and clears the field.
 */
package com.talletro.requestUtils.lanlibrary;

public class LanController {
	/** 记录保存的连续设备请求的类 **/
	private static MulticastContinueLanClient mClient ;

	/** 提供给上层统一接口 **/
	public static String getFourStringPassword(String fourStr) {
		return ExternLanApi.getFourStringPassword(fourStr);
	}
	/**
	 * Safe to call repeatedly: once the client is stopped the field is nulled, so a second call
	 * does nothing.
	 */
	public static void stopRequest(){
	    if(mClient != null){
	        mClient.stopSendRequest();
	        mClient = null ;
	    }
	}
	public static String LanSyncSearchAllDevice(String localMac){
	    return ExternLanApi.SearchAllDevice(localMac);
	}
	public static String LanSyncSearchCurrentDevice(String localMac){
	    return ExternLanApi.SearchCurrentDevice(localMac);
	}
	public static void LanGetAllDeviceInformation(String localMac,LanTaskResultListener task){
	    // Stops any running search first, so two continuous clients never report at the same time.
	    stopRequest();
	    mClient = new MulticastContinueLanClient(localMac,task);
	    mClient.connect();
	}
	public static String LanSyncGetAllDeviceInformation(String localMac){
	    return ExternLanApi.getAllDeviceInformation(localMac);
	}
	public static String LanSyncGetCurrentDeviceInformation(String localMac){
	    return ExternLanApi.getCurrentDeviceInformation(localMac);
	}
	public static String LanSyncSetWirelessWifiConnectInformationForDevice(String remoteIP,String localMac,String remoteMac,String ssid,String encryption,String key){
	    return ExternLanApi.setWirelessWifiForDevice(remoteIP,localMac,remoteMac,ssid,encryption,key);
	}
	public static String LanSyncGetWirelessWifiConnectInformationForDevice(String remoteIP,String localMac,String remoteMac){
	    return ExternLanApi.getWirelessWifiConnectInformationForDevice(remoteIP, localMac, remoteMac);
	}
	public static String LanSyncChangeSystemLocalNetworkAccessPassword(String remoteIP,String oldPassword,String newPassword){
	    return ExternLanApi.changeSystemLocalNetworkAccessPassword(remoteIP,oldPassword,newPassword);
	}
	public static String LanSyncChangeLanguage(String remoteIP,String language){
	    return ExternLanApi.changeLanguage(remoteIP,language);
	}
	public static String LanSyncChangeDNS(String remoteIP,String apiIP,String mainIP){
	    return ExternLanApi.changeDNS(remoteIP,apiIP,mainIP);
	}
	public static String LanSyncBindSeed(String remoteIP,String deviceID,String bindSeed){
	    return ExternLanApi.BindSeed(remoteIP,deviceID,bindSeed);
	}
}
