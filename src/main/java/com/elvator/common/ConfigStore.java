/*
 * A single process-wide store that init creates from a file path and getInstance returns;
 * getInstance gives null until init has run. Values live in a Properties table in memory. Puts
 * change only that table until save rewrites the whole file.
 */
package com.elvator.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** Key-value settings kept in one file, apart from the SharedPreferences. */
public class ConfigStore {
	private static ConfigStore instance;
	private final File file;
	private final Properties values = new Properties();

	private ConfigStore(String path) {
		file = new File(path);
		// A missing or unreadable file leaves the table empty, so every getter returns its
		// default.
		try (InputStream in = new FileInputStream(file)) {
			values.load(in);
		} catch (IOException e) {
			// no file yet
		}
	}

	public static void init(String path) {
		instance = new ConfigStore(path);
	}

	public static ConfigStore getInstance() {
		return instance;
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String v = values.getProperty(key);
		return v == null ? defaultValue : Boolean.parseBoolean(v);
	}

	public void putBoolean(String key, boolean value) {
		values.setProperty(key, String.valueOf(value));
	}

	public Integer getInteger(String key, Integer defaultValue) {
		String v = values.getProperty(key);
		// A stored value that is not a decimal integer makes Integer.valueOf throw
		// NumberFormatException.
		return v == null ? defaultValue : Integer.valueOf(v);
	}

	public void putInteger(String key, Integer value) {
		values.setProperty(key, String.valueOf(value));
	}

	public synchronized void save() {
		try (OutputStream out = new FileOutputStream(file)) {
			values.store(out, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
