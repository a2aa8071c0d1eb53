/*
 * Extends BaseWifi with enterprise EAP credentials: identity, anonymous identity, password and two
 * integer method codes that are not interpreted here.
 */
package com.melmevex.gwifi.library.functions.wifi.model;

public class EapWifi extends BaseWifi {
	private String	identity;
	private String	anonymousIdentity;
	private String	password;
	private int		eapMethod;
	private int		phase2Method;

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAnonymousIdentity() {
		return anonymousIdentity;
	}

	public int getEapMethod() {
		return eapMethod;
	}

	public String getIdentity() {
		return identity;
	}

	public String getPassword() {
		return password;
	}

	public int getPhase2Method() {
		return phase2Method;
	}

	@Override
	public String toString() {
		// Lists the EAP fields first under the gi_password label for the password, then the
		// inherited fields in the same order as BaseWifi.toString.
		return "EapWifi [identity=" + identity + ", anonymousIdentity=" + anonymousIdentity + ", gi_password=" + password + ", eapMethod=" + eapMethod + ", phase2Method="
				+ phase2Method + ", bssid=" + bssid + ", ssid=" + ssid + ", updateTime=" + updateTime + ", capabilities=" + capabilities + ", level=" + level + ", wifiFrom=" + wifiFrom
				+ ", connectTime=" + connectTime + ", passwordFrom=" + passwordSource+  ", shareWifi=" + shareWifi + "]";
	}
}
