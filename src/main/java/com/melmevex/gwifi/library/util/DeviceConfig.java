/*
 * Holds device and session values in one instance shared across the app: account, serial, MAC and
 * IP address, device name, token, session id, connect mode, retry counts and flags. Callers reach
 * it through getInstance and use plain setters and getters. loadDeviceInfo refreshes the device
 * fields from DeviceInfoHelper.
 */
package com.melmevex.gwifi.library.util;

import com.melmevex.gwifi.library.base.app.GBApplication;

public class DeviceConfig {
	private String				account	="";
	/**
	 * The default serial, which setSerialNumber restores on null and loadDeviceInfo restores on
	 * every call.
	 */
	private String				serialNumber	="000000000000";
	private String				macAddress;

	private boolean				connected	= false;
	
	private String				token="";
	private String				sessionId="";
	private ConnectMode			connectMode	= ConnectMode.TRY_CONNECT;
	private int retryCount;
    private int maxRetry;
    private boolean enabled;
	private String deviceName;
	private String ipAddress;

	/**
	 * Created when the class loads, so getInstance never returns null and every caller shares the
	 * same fields.
	 */
	private static DeviceConfig	INSTANCE	= new DeviceConfig();

	private DeviceConfig() {
	}

	public static DeviceConfig getInstance() {
		return INSTANCE;
	}

	public void setRetryCount(int retryCount){
        this.retryCount = retryCount;
    }

    public void setConnectMode(ConnectMode mode){
	    this.connectMode = mode;
    }

    public void setAccount(String account){
	    this.account = account;
    }

    public void setConnected(boolean connected){
	    this.connected = connected;
    }

	public String getAccount() {
		return account;
	}

    public void setMaxRetry(int maxRetry){
	    this.maxRetry = maxRetry;
    }

	public void setSerialNumber(String serial) {
		// Null falls back to the default, so getSerialNumber never returns null, while an empty
		// string is stored as given.
		this.serialNumber = serial == null ? "000000000000" : serial;
	}

    public void setEnabled(boolean enabled){
	    this.enabled = enabled;
    }

	public String getSerialNumber() {
		// Writes a debug line on every read.
		Logger.debug("sn12:" + this.serialNumber);
		return  serialNumber ;
	}

    public void setIpAddress(String ipAddress){
        this.ipAddress = ipAddress;
    }

    public String getIpAddress(){
	    return this.ipAddress;
    }

	public void setMacAddress(String mac) {
		this.macAddress= mac;
	}

	public String getDeviceName(){
	    return this.deviceName;
    }

    public void setDeviceName(String deviceName){
        this.deviceName = deviceName;
    }

	public void setToken(String token){
	    this.token = token;
    }

    public boolean isConnected(){
	    return connected;
    }
    /**
     * Clears the account and resets the serial, then reads the name, IP and MAC through three
     * DeviceInfoHelper lookups on GBApplication.instance().
     */
    public void loadDeviceInfo( ) {
        setAccount("");
        setSerialNumber("000000000000");
        setDeviceName(DeviceInfoHelper.from(GBApplication.instance()).getDeviceName());
        setIpAddress(DeviceInfoHelper.from(GBApplication.instance()).getIpAddress());
        setMacAddress(DeviceInfoHelper.from(GBApplication.instance()).getMacAddress());
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public String getToken() {
        return token;
    }

    public String getSessionId() {
        return sessionId;
    }

    public ConnectMode getConnectMode() {
        return connectMode;
    }

    public boolean isEnabled(){
	    return this.enabled;
    }

}
