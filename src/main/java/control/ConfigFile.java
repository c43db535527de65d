package control;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Keeps the program's settings in a file in the user's home folder
 */
public class ConfigFile {
	private static ConfigFile cf; //singleton object

	private File file;
	private Properties settings = new Properties();

	public static ConfigFile getInstance() {
		if (cf == null) {
			cf = new ConfigFile();
		}
		return cf;
	}

	private ConfigFile() {
		file = new File(System.getProperty("user.home"), ".dsocontrol.properties");
		try (InputStream is = new FileInputStream(file)) {
			settings.load(is);
		} catch (IOException e) {
			// No settings file yet: every setting is unset
		}
	}

	/**
	 * @return the stored value, or null
	 */
	public String getSettings(String key) {
		return settings.getProperty(key);
	}

	/**
	 * Stores the value and writes all settings to the file at once
	 */
	public void setSettings(String key, String value) {
		settings.setProperty(key, value);
		try (OutputStream os = new FileOutputStream(file)) {
			settings.store(os, "DSO Control settings");
		} catch (IOException e) {
			System.out.println("ConfigFile.setSettings: Error: Could not write " + file + ": " + e.getMessage());
		}
	}
}
