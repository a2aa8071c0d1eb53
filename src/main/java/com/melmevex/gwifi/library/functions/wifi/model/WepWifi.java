/*
 * Extends BaseWifi with one WEP password string, kept exactly as set.
 */
package com.melmevex.gwifi.library.functions.wifi.model;

public class WepWifi extends BaseWifi {
	private String	password;
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPassword() {
		return password;
	}
	@Override
	public String toString() {
		// Matches PskWifi.toString apart from the WepWifi prefix, so log lines from both types
		// line up field for field.
		return "WepWifi [gi_password=" + password + ", bssid=" + bssid + ", ssid=" + ssid + ", updateTime=" + updateTime + ", capabilities=" + capabilities + ", level=" + level
				+ ", wifiFrom=" + wifiFrom + ", connectTime=" + connectTime + ", passwordFrom=" + passwordSource +  ", shareWifi=" + shareWifi + "]";
	}
}
