/*
 * Stand-in for the game's native library (a host, not in this project): the native methods of
 * ResourceHelper, as a Robolectric shadow named in robolectric.properties. Config answers come
 * from native-config.properties next to this class; config 11, the server root, is the system
 * property game.server.root, which the stand-in GameServer sets when it starts on the first read. Calls other than getMd5 and nativeGetConfig go to NativeLog.
 */
package com.seltevel.android.game.host;

import com.seltevel.android.game.util.ResourceHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Properties;

@Implements(ResourceHelper.class)
public class ShadowResourceHelper {

	public static final String SERVER_ROOT_PROPERTY = "game.server.root";
	private static final int CONFIG_SERVER_ROOT = 11;
	private static Properties config;

	/**
	 * MD5 of the parts joined with nothing between, as 32 lowercase hex digits.
	 */
	@Implementation
	protected static String getMd5(String[] strings) {
		StringBuilder joined = new StringBuilder();
		for (String s : strings)
			joined.append(s);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(joined.toString().getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		}
		catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Null for a number the file does not hold. The server root always ends in "/", since the
	 * paths are joined to it as they are.
	 */
	@Implementation
	protected static String nativeGetConfig(int configNo) {
		if (configNo == CONFIG_SERVER_ROOT) {
			try {
				GameServer.start();
			}
			catch (IOException e) {
				throw new IllegalStateException("the stand-in game server does not start", e);
			}
			String root = System.getProperty(SERVER_ROOT_PROPERTY);
			return root.endsWith("/") ? root : root + "/";
		}
		return config().getProperty(String.valueOf(configNo));
	}

	private static synchronized Properties config() {
		if (config == null) {
			Properties p = new Properties();
			try (InputStream in = ShadowResourceHelper.class.getResourceAsStream("native-config.properties")) {
				p.load(in);
			}
			catch (IOException e) {
				throw new IllegalStateException("native-config.properties is unreadable", e);
			}
			config = p;
		}
		return config;
	}

	/**
	 * Nothing is written, since there is no GL picture to take.
	 */
	@Implementation
	protected static void takeScreenshot(String path) {
		NativeLog.add("takeScreenshot(" + path + ")");
	}

	@Implementation
	protected static void nativeOnAmountChanged(long[] props) {
		NativeLog.add("nativeOnAmountChanged(" + Arrays.toString(props) + ")");
	}

	@Implementation
	protected static void nativeOnGameScoresReceived(long[] props) {
		NativeLog.add("nativeOnGameScoresReceived(" + Arrays.toString(props) + ")");
	}

	@Implementation
	protected static void nativeOnChangePlayer(int newUserType) {
		NativeLog.add("nativeOnChangePlayer(" + newUserType + ")");
	}

	@Implementation
	protected static void nativeHideProcessingCircle() {
		NativeLog.add("nativeHideProcessingCircle");
	}
}
