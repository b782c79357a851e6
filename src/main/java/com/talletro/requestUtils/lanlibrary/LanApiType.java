/*
 * Tags each local-network operation so that listener callbacks can tell which request produced a
 * result.
 */
package com.talletro.requestUtils.lanlibrary;

public enum LanApiType {
    SearchAllDevice,
    SearchCurrentDevice,
    GetAllDeviceInformation,
    GetCurrentDeviceInformation,
    GetWirelessWifiConnectInformationForDevice,
    ChangeSystemLocalNetworkAccessPassword,
    ChangeLanguage,
    ChangeDNS,
    BindSeed
}
