/*
 * Builds a JSON string of device details taken from local files: key/value pairs parsed from one
 * text file, the first lines of two other files, and a count of directory entries whose names
 * match a pattern. collectDeviceInfo is the only entry point. It calls readKeyValuePairs once and
 * then looks up each wanted key through getMapValue, so that file is read a single time per call.
 * Every helper swallows its own errors and falls back to a default, so one missing file still
 * leaves the other fields filled.
 */
package app.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DeviceInfoCollector {
	/**
	 * These nine constants serve as lookup keys into the parsed pairs and as field names in the
	 * output JSON.
	 */
	private static final String firstMapKey = (String) StringDecryptor.decrypt(0x1000001, 0, 0L, "", new byte[]{});
	private static final String secondMapKey = (String) StringDecryptor.decrypt(0x1000001, 0, 0L, "", new byte[]{});
	private static final String thirdMapKey = (String) StringDecryptor.decrypt(0x1000001, 0, 0L, "", new byte[]{});
	private static final String firstValueField = (String) StringDecryptor.decrypt(0x1000001, 0, 0L, "", new byte[]{});
	private static final String secondValueField = (String) StringDecryptor.decrypt(0x1000001, 0, 0L, "", new byte[]{});
	private static final String thirdValueField = (String) StringDecryptor.decrypt(0x1000001, 0, 0L, "", new byte[]{});
	private static final String firstLineField = (String) StringDecryptor.decrypt(0x1000001, 0, 0L, "", new byte[]{});
	private static final String secondLineField = (String) StringDecryptor.decrypt(0x1000001, 0, 0L, "", new byte[]{});
	private static final String fileCountField = (String) StringDecryptor.decrypt(0x1000001, 0, 0L, "", new byte[]{});

	/**
	 * All puts share one try block, so if one throws, the fields added before it are kept and the
	 * later ones are missing.
	 */
	public static String collectDeviceInfo() {
		JSONObject jsonObject = new JSONObject();
		String result = "";
		try {
			HashMap<String, String> nodes = readKeyValuePairs();
			// A value of -1 marks a directory that could not be listed, which keeps it apart from
			// a real count of zero.
			jsonObject.put(fileCountField, countMatchingFiles());
			String value;
			value = getMapValue(nodes, firstMapKey);
			jsonObject.put(firstValueField, value);

			value = getMapValue(nodes, secondMapKey);
			jsonObject.put(secondValueField, value);

			value = readFirstLine((String) StringDecryptor.decrypt(0x1000001, 0, -1L & 0, "", new byte[]{}));
			jsonObject.put(firstLineField, value);

			value = readFirstLine((String) StringDecryptor.decrypt(0x1000001, 0, -1L & 0, "", new byte[]{}));
			jsonObject.put(secondLineField, value);

			value = getMapValue(nodes, thirdMapKey);
			jsonObject.put(thirdValueField, value);
		} catch (Throwable ignore) {
		}
		result = jsonObject.toString();
		return TextUtils.isEmpty(result) ? (String) StringDecryptor.decrypt(0x1000001, 0, -1L & 0, "", new byte[]{}) : result.trim();
	}

	/**
	 * Returns the trimmed first line of the file, or the StringDecryptor fallback when the file is
	 * missing, empty or unreadable.
	 */
	private static String readFirstLine(String path) {
		File file = null;
		FileReader rawReader = null;
		BufferedReader reader = null;
		String firstLine = null;
		try {
			file = new File(path);
			if (!file.exists()) {
				return (String) StringDecryptor.decrypt(0x1000001, 0, -1L & 0, "", new byte[]{});
			}

			rawReader = new FileReader(file);
			reader = new BufferedReader(rawReader);
			firstLine = reader.readLine();
		} catch (Throwable ignore) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Throwable ignore) {

				}
			}
			if (rawReader != null) {
				try {
					rawReader.close();
				} catch (Throwable ignore) {

				}
			}
		}
		return firstLine == null ? (String) StringDecryptor.decrypt(0x1000001, 0, -1L & 0, "", new byte[]{}) : firstLine.trim();
	}

	/**
	 * Never returns null: a missing key gives an empty string and a found value is trimmed, so " 4
	 * " becomes "4".
	 */
	private static String getMapValue(HashMap<String, String> map, String key) {
		String value = null;
		try {
			value = map.get(key);
		} catch (Throwable ignore) {
		}
		return value == null ? "" : value.trim();
	}

	// Reads "key<separator>value" lines; the first value seen for a key wins.
	private static HashMap<String, String> readKeyValuePairs() {
		FileReader rawReader = null;
		BufferedReader reader = null;
		HashMap<String, String> values = new HashMap<>();
		try {
			rawReader = new FileReader((String) StringDecryptor.decrypt(0x1000001, 0, -1L & 0, "", new byte[]{}));
			reader = new BufferedReader(rawReader);
			String text = reader.readLine();
			while (text != null) {
				// With a limit of 2, only the first separator splits, so any later ones stay in
				// the value; lines without a separator are skipped.
				String[] parts = text.split((String) StringDecryptor.decrypt(0x1000001, 0, -1L & 0, "", new byte[]{}), 2);
				if (parts.length < 2) {
					text = reader.readLine();
					continue;
				}
				String key = parts[0].trim();
				String value = parts[1].trim();
				if (values.get(key) != null) {
					text = reader.readLine();
					continue;
				}
				values.put(key, value);
				text = reader.readLine();
			}
		} catch (Throwable ignore) {
		} finally {

			if (reader != null) {
				try {
					reader.close();
				} catch (Throwable ignore) {

				}
			}
			if (rawReader != null) {
				try {
					rawReader.close();
				} catch (Throwable ignore) {

				}
			}
		}
		// A read failure midway keeps the pairs parsed so far, and a missing file gives an empty
		// map.
		return values;
	}

	private static int countMatchingFiles() {
		int count = -1;
		try {
			File dir = new File((String) StringDecryptor.decrypt(0x1000001, 0, -1L & 0, "", new byte[]{}));
			File[] matchingFiles = dir.listFiles(fileNameFilter);
			// listFiles returns null when listing fails, so this line throws and count stays -1.
			count = matchingFiles.length;
		} catch (Throwable ignore) { }
		return count;
	}

	private static final FileFilter fileNameFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			// Pattern.matches needs the whole name to match, not just part of it, and compiles the
			// pattern on each call.
			return Pattern.matches((String) StringDecryptor.decrypt(0x1000001, 0, -1L & 0, "", new byte[]{}), file.getName());
		}
	};
}
