/*
 * Makes per-install identifiers. Each of two files in the app's files directory gets a random UUID
 * written on first use, and the file's text is cached in a static field after the first read.
 * pseudoDeviceId builds a separate UUID from telephony and Android-id hashes and keeps no file.
 */
package com.seltevel.android.game.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.seltevel.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class Installation {
	
	/**
	 * Re-evaluated on every makeFootprint call, so after the file exists a second call sets it
	 * back to false.
	 */
	public static boolean isNewInstallation = false;
	
	private static final String INSTALLATION = "INSTALLATION";
	private static final String BOOTSTRAP = "BOOTSTRAP";
	private static String sID = null;
	private static String bootstrap = null;

	public synchronized static String makeFootprint(Context context) {
		try {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			isNewInstallation = !installation.exists();
			if(isNewInstallation) {
				writeInstallationFile(installation);
			}
			// The cached value is kept across calls, so later calls do not reread the file; if
			// reading fails it stays null and null is returned.
			if (sID == null) {
				sID = readInstallationFile(installation);
			}
		} catch(Exception ex) {
			Util.loge(ex);
		}
		return sID;
	}

	public synchronized static String makeBootstrapFootprint(Context context) {
		try {
			File installation = new File(context.getFilesDir(), BOOTSTRAP);
			// Same scheme as makeFootprint with its own file and cache, but it does not touch
			// isNewInstallation.
			if (!installation.exists()) {
				writeInstallationFile(installation);
			}
			if(bootstrap == null) {
				bootstrap = readInstallationFile(installation);
			}
		} catch(Exception ex) {
			Util.loge(ex);
		}
		return bootstrap;
	}

	private static String readInstallationFile(File installation)
			throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		// Reads the whole file and decodes it with the platform default charset.
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes);
	}

	private static void writeInstallationFile(File installation)
			throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		String id = UUID.randomUUID().toString();
		out.write(id.getBytes());
		out.close();
	}
	
	// Builds a stable id from the device id, SIM serial and Android id; unavailable parts are skipped
	public static String pseudoDeviceId(Context context) {
		String deviceId = "";
		try {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	
			String tmDevice = "";
			String tmSerial = "";
			String androidId = "";
			
			try {
				// A failing lookup leaves the string empty, while a null result appends the text
				// "null". Either way the value hashes the same on every run.
				tmDevice += tm.getDeviceId();
			} catch(Exception ex) {
			}
			
			try {
				tmSerial += tm.getSimSerialNumber();
			} catch(Exception ex) {
			}
			
			try {
				androidId += Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch(Exception ex) {
			}
	
			// The high half is the Android id hash. In the low half the device hash fills the
			// upper 32 bits and the serial hash the lower 32; the mask stops a negative serial
			// hash from sign-extending over the device bits.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
			deviceId = deviceUuid.toString();
		} catch(Exception ex) {
			Util.loge(ex);
		}
		return deviceId;
	}
}
