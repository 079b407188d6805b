/*
 * Static helpers for a cloud storage client. Each request method wraps its arguments in a String
 * array headed by an action name and hands it to a new TCloudTask or OneTCloudAPITask, which does
 * the work and reports through the given callback. The remaining methods are standalone utilities:
 * finding the device's IP address, DESede encryption with a 24-byte key, SHA-256 and HMAC-SHA256
 * hex digests, reading a whole file into memory, and streaming a URL's body into a file. No fields
 * are shared between calls, so the methods can be called in any order.
 */
package com.cysanix.launcher.tcloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.apache.http.conn.util.InetAddressUtils;

public class TCloudUtils {

	public static final String SKT_CARRIER_CODE = "45005";

	/**
	 * A new task is created for each call and given an array whose first element names the action;
	 * this call and the next two send nothing after the action.
	 */
	public static void checkJoinMdn(Context context, TCloudTask.TaskCallback callback) {
		TCloudTask rpi = new TCloudTask(context, callback);
		rpi.execute(new String[] { "ACTION_CHECK_JOIN_MDN" });
	}

	public static void joinNew(Context context, TCloudTask.TaskCallback callback) {
		TCloudTask rpi = new TCloudTask(context, callback);
		rpi.execute(new String[] { "ACTION_JOIN_NEW" });
	}

	public static void login(Context context, TCloudTask.TaskCallback callback) {
		TCloudTask rpi = new TCloudTask(context, callback);
		rpi.execute(new String[] { "ACTION_LOGIN" });
	}

	/**
	 * Values after the action are positional, with no keys. Here filePath comes after userMdn and
	 * before sessionId, so the array order must stay matched to what TCloudTask reads.
	 */
	public static void uploadFile(Context context, String userMdn, String filePath, String sessionId, String authKey, String memNo,
			TCloudTask.TaskCallback callback) {
		TCloudTask rpi = new TCloudTask(context, callback);
		rpi.execute(new String[] { "ACTION_UPLOAD_FILE", userMdn, filePath, sessionId, authKey, memNo });
	}

	/**
	 * Unlike uploadFile, the target directory comes after authKey here, and no file path is sent.
	 */
	public static void downloadFile(Context context, String userMdn, String sessionId, String authKey, String dir, String memNo,
			TCloudTask.TaskCallback callback) {
		TCloudTask rpi = new TCloudTask(context, callback);
		rpi.execute(new String[] { "ACTION_DOWNLOAD_FILE", userMdn, sessionId, authKey, dir, memNo });
	}

	/**
	 * Only four values follow the action here, since no file or directory is involved.
	 */
	public static void clearFiles(Context context, String userMdn, String sessionId, String authKey, String memNo,
			TCloudTask.TaskCallback callback) {
		TCloudTask rpi = new TCloudTask(context, callback);
		rpi.execute(new String[] { "ACTION_CLEAR_FILES", userMdn, sessionId, authKey, memNo });
	}

	public static void deleteFile(Context context, String userMdn, String filePath, String sessionId, String authKey, String memNo,
			TCloudTask.TaskCallback callback) {
		TCloudTask rpi = new TCloudTask(context, callback);
		rpi.execute(new String[] { "ACTION_DELETE_FILE", userMdn, filePath, sessionId, authKey, memNo });
	}

	/**
	 * The oneId variants use OneTCloudAPITask and send at most a file path after the action, with
	 * no session, key or member values; they still take a TCloudTask.TaskCallback.
	 */
	public static void oneIdUploadFile(Context context, String filePath, TCloudTask.TaskCallback callback) {
		OneTCloudAPITask rpi = new OneTCloudAPITask(context, callback);
		rpi.execute(new String[] { "ACTION_UPLOAD_FILE", filePath });
	}

	public static void oneIdDownloadFile(Context context, String filePath, TCloudTask.TaskCallback callback) {
		OneTCloudAPITask rpi = new OneTCloudAPITask(context, callback);
		rpi.execute(new String[] { "ACTION_DOWNLOAD_FILE", filePath });
	}

	public static void oneIdClearFiles(Context context, TCloudTask.TaskCallback callback) {
		OneTCloudAPITask rpi = new OneTCloudAPITask(context, callback);
		rpi.execute(new String[] { "ACTION_CLEAR_FILES" });
	}

	public static void oneIdDeleteFile(Context context, String filePath, TCloudTask.TaskCallback callback) {
		OneTCloudAPITask rpi = new OneTCloudAPITask(context, callback);
		rpi.execute(new String[] { "ACTION_DELETE_FILE", filePath });
	}

	/**
	 * Walks every interface and address in enumeration order and returns the first non-loopback
	 * address of the requested family, upper-cased with the default locale. It returns an empty
	 * string when none matches or when any exception is thrown while enumerating.
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						String sAddr = addr.getHostAddress().toUpperCase(Locale.getDefault());
						boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
						if (useIPv4) {
							if (isIPv4)
								return sAddr;
						} else {
							if (!isIPv4) {
								// Example: FE80::1%WLAN0 has '%' at index 7 and becomes FE80::1.
								int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
								return delim < 0 ? sAddr : sAddr.substring(0, delim);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
		} // for now eat exceptions
		return "";
	}

	/**
	 * Encrypts the UTF-8 bytes of the input with DESede, using the provider's default mode and
	 * padding, and returns the result as Base64. Any failure, including a wrong key length, yields
	 * an empty string instead of an exception.
	 */
	@SuppressLint("TrulyRandom")
	public static String tryEncrypt(String base64EncodedMessage, String key) {
		String base64EncodedEncryptedMessage = null;

		try {
			byte[] keyBytes = key.getBytes("UTF8");
			// Length is counted in UTF-8 bytes, not characters. 24 ASCII characters pass, while 23
			// ASCII characters plus one two-byte character make 25 bytes and are rejected.
			if (keyBytes.length != 24) {
				throw new Exception("Key is " + keyBytes.length + " bytes. Key must be exactly 24 bytes in length.");
			}

			DESedeKeySpec keySpec = new DESedeKeySpec(keyBytes);
			SecretKeyFactory here = SecretKeyFactory.getInstance("DESede");
			SecretKey secretKey = here.generateSecret(keySpec);

			Cipher cipher = Cipher.getInstance("DESede");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			byte[] plainTextBytes = base64EncodedMessage.getBytes("UTF8");
			byte[] encryptedBytes = cipher.doFinal(plainTextBytes);
			// Base64.DEFAULT wraps long output into lines and ends it with a newline. The trim
			// below removes only leading and trailing whitespace, so line breaks inside longer
			// results stay.
			base64EncodedEncryptedMessage = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
		} catch (InvalidKeyException e) {
		} catch (NoSuchAlgorithmException e) {
		} catch (InvalidKeySpecException e) {
		} catch (NoSuchPaddingException e) {
		} catch (IllegalArgumentException e) {
		} catch (Exception e) {
		}

		return base64EncodedEncryptedMessage == null ? "" : base64EncodedEncryptedMessage.trim();
	}

	/**
	 * Returns the SHA-256 digest as 64 lowercase hex characters. Adding 0x100 forces three digits
	 * so that substring(1) keeps a leading zero: byte 0x0A gives 266, then "10a", then "0a".
	 */
	public String computeHash(String input) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.reset();
		byte[] byteData = digest.digest(input.getBytes("UTF-8"));
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < byteData.length; i++) {
			sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
		}
		return sb.toString();
	}

	/**
	 * The key must be a hex string and is decoded to raw bytes first. The result is the lowercase
	 * hex MAC, or an empty string if decoding or MAC setup fails, for example with an odd number
	 * of hex digits.
	 */
	public static String encodeHmacSha256(String key, String text) {
		String encodedString = "";
		try {
			byte[] dataKey = Hex.decodeHex(key.toCharArray());
			SecretKeySpec signKey = new SecretKeySpec(dataKey, "HmacSHA256");
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(signKey);
			byte[] rawHmac = mac.doFinal(text.getBytes());
			encodedString = new String(Hex.encodeHex(rawHmac));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return encodedString;
	}

	/**
	 * Reads the whole file into one array; the RandomAccessFile is closed in finally whether
	 * reading succeeds or throws.
	 */
	public static byte[] readFile(File file) throws IOException {
		// Open file
		RandomAccessFile f = new RandomAccessFile(file, "r");
		try {
			// Get and check length
			long longlength = f.length();
			// Casting and then comparing catches sizes an int can't hold: 3,000,000,000 bytes
			// casts to -1,294,967,296, which differs from the long, so an IOException is thrown
			// before any allocation.
			int length = (int) longlength;
			if (length != longlength)
				throw new IOException("File size >= 2 GB");
			// Read file and return data
			byte[] data = new byte[length];
			// readFully throws EOFException if the file shrinks after its length was read, rather
			// than returning a partly filled array.
			f.readFully(data);
			return data;
		} finally {
			f.close();
		}
	}

	/**
	 * Treats filePath as a directory, creating it and any parents if missing. It saves the URL's
	 * body there under the file name URLUtil guesses from the URL, replacing any existing file's
	 * content.
	 */
	public static void downloadFileHelper(String downloadUrl, String filePath) throws IOException {
		File directory = new File(filePath);
		if (!directory.exists())
			directory.mkdirs();

		String fileName = URLUtil.guessFileName(downloadUrl, null, null);
		File outputFile = new File(directory, fileName);
		if (!outputFile.exists())
			outputFile.createNewFile();


		URL url = new URL(downloadUrl);
		URLConnection connection = url.openConnection();
		connection.connect();

		// download the file
		InputStream input = new BufferedInputStream(url.openStream());
		OutputStream output = null;
		try {
			output = new FileOutputStream(outputFile);

			byte data[] = new byte[1024];
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
			output.flush();
		} finally {
			try {
				if (output != null)
					output.close();
			} finally {
				input.close();
			}
		}
	}

}
