/*
 * Models one Wi-Fi network as the app sees it: BSSID, SSID, signal level, capability string, where
 * the entry came from, and its auth and password metadata. Subclasses add the credential fields
 * for each security type. compareTo hands the work to comparePriority. Sorting a list of entries
 * therefore puts them first by higher WifiSource ordinal and then by stronger level. Serializable
 * lets whole entries be passed or stored as objects.
 */
package com.melmevex.gwifi.library.functions.wifi.model;

import com.melmevex.gwifi.library.functions.wifi.constant.AuthType;
import com.melmevex.gwifi.library.functions.wifi.constant.ConnectState;
import com.melmevex.gwifi.library.functions.wifi.constant.ConnectionStatus;
import com.melmevex.gwifi.library.functions.wifi.constant.PasswordSource;
import com.melmevex.gwifi.library.functions.wifi.constant.WifiSource;

import java.io.Serializable;
import java.util.EnumMap;

public abstract class BaseWifi implements Serializable,Comparable{

    protected String bssid;
    protected String ssid;
    protected long updateTime;
    
    protected String capabilities;
    protected int level;
    /**
     * Defaults to FROM_NEAR, and its ordinal is the main sort key in comparePriority.
     */
    protected WifiSource wifiFrom=WifiSource.FROM_NEAR;
    /**
     * Stays -1 until a connect time is written.
     */
    protected long connectTime=-1;
    protected int retryCount=0;
    
    protected AuthType authType=AuthType.NO_AUTH;
    protected PasswordSource passwordSource=PasswordSource.FROM_UNKNOWN;
    protected boolean shareWifi=false;
    /**
     * A boxed Boolean, so a setter can store null and the getter then returns it.
     */
    private Boolean autoJoin=false;
    private Boolean hidden=false;
    
    // Maps detailed connect states to the coarse connection status
    private static final EnumMap<ConnectState, ConnectionStatus> STATE_MAP =
	            new EnumMap<ConnectState, ConnectionStatus>(ConnectState.class);
    static {
        STATE_MAP.put(ConnectState.DISCONNECTED,     ConnectionStatus.DISCONNECTED);
        STATE_MAP.put(ConnectState.FAIL,     ConnectionStatus.DISCONNECTED);
        STATE_MAP.put(ConnectState.CONNECTED_TIME_OUT, ConnectionStatus.DISCONNECTED);
        STATE_MAP.put(ConnectState.IDLE,  ConnectionStatus.DISCONNECTED);
        STATE_MAP.put(ConnectState.PASSWORD_ERROR, ConnectionStatus.DISCONNECTED);
        
        STATE_MAP.put(ConnectState.CONNECTING,  ConnectionStatus.CONNECTING);
        STATE_MAP.put(ConnectState.AUTHENTICATING,       ConnectionStatus.CONNECTING);
        STATE_MAP.put(ConnectState.OBTAINING_IPADDR,       ConnectionStatus.CONNECTING);
        
        STATE_MAP.put(ConnectState.CONNECTED,       ConnectionStatus.CONNECTED);
        STATE_MAP.put(ConnectState.CONNECTED_GOOD,       ConnectionStatus.CONNECTED);
        STATE_MAP.put(ConnectState.CONNECTED_BLOCK,       ConnectionStatus.CONNECTED);
        STATE_MAP.put(ConnectState.CONNECTED_AUTH_DO,       ConnectionStatus.CONNECTED);
        STATE_MAP.put(ConnectState.CONNECTED_AUTH_NO,       ConnectionStatus.CONNECTED);
        
    }
    
    
	public BaseWifi(){
	}
	
	/**
	 * Returns a negative value when this entry should sort before info2. Source ordinal decides
	 * first, higher first, and level breaks a tie, higher first. For example, with the same
	 * source, this.level -40 and info2.level -70 give -70 - (-40) = -30, so the stronger entry
	 * sorts first.
	 */
	public int comparePriority(BaseWifi info2) {
		int compare=0;
		if(info2.wifiFrom.ordinal()-this.wifiFrom.ordinal()!=0){
			compare = info2.wifiFrom.ordinal()-this.wifiFrom.ordinal();
		}else{
			compare=info2.level-this.level;
		}
		return compare;
	};
	
	public Boolean getAutoJoin() {
		return autoJoin;
	}

	public void setLevel(int level) {
		this.level = level;
	}


	public void setAutoJoin(Boolean autoJoin) {
		this.autoJoin = autoJoin;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}


	public Boolean getHidden() {
		return hidden;
	}


	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}


	public void setHidden(Boolean hidden) {
		this.hidden = hidden;
	}


	public void setCapabilities(String capabilities) {
		this.capabilities = capabilities;
	}


	public String getBssid() {
		return bssid;
	}


	public void setSsid(String ssid) {
		this.ssid = ssid;
	}


	/**
	 * other must be a BaseWifi or the cast throws ClassCastException.
	 */
	@Override
	public int compareTo(Object other) {
		return comparePriority((BaseWifi)other);
	}

	public String getCapabilities() {
		return capabilities;
	}
	public int getLevel() {
		return level;
	}


	public String getSsid() {
		return ssid;
	}


	public int getRetryCount() {
		return retryCount;
	}


	/**
	 * Leaves out retryCount, authType, autoJoin and hidden, so logs built from it do not show
	 * them.
	 */
	@Override
	public String toString() {
		return "BaseWifi [bssid=" + bssid + ", ssid=" + ssid + ", updateTime="
				+ updateTime + ", capabilities=" + capabilities + ", level="
				+ level + ", wifiFrom=" + wifiFrom + ", connectTime="
				+ connectTime + ", passwordFrom=" + passwordSource + ", shareWifi=" + shareWifi + "]";
	}
}
