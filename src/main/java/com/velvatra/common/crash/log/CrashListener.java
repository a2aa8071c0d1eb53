/*
 * Callbacks for sending a crash file, closing the app and describing the device.
 */
package com.velvatra.common.crash.log;

import java.io.File;

public interface CrashListener {
	void sendFile(File file);
	void closeApp(Thread thread, Throwable ex);
	String collectCrashDeviceInfo();
}
