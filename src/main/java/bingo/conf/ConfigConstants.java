package bingo.conf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Die Einstellungen des Programms. Die ausgelieferten Werte stehen in bingo/data/config.properties
 * (ueber den Classloader gelesen), die vom Benutzer gespeicherten Werte in
 * bingo/data/config.user.properties im Arbeitsverzeichnis; diese ueberdecken die ausgelieferten.
 */
public class ConfigConstants {
    private static final String DEFAULT_FILE = "bingo/data/config.properties";
    private static final String USER_FILE = "bingo/data/config.user.properties";

    private static ConfigConstants configConstants = null;

    private Properties settings;

    private ConfigConstants() {
        // The shipped defaults are loaded first, so the user file loaded on top replaces only the
        // keys it contains; every other key keeps its default.
        restoreDefault();
        File userFile = new File(USER_FILE);
        if (userFile.exists()) {
            try (InputStream in = new FileInputStream(userFile)) {
                // load adds to the Properties already filled, and a key from the user file
                // overwrites the default of the same name.
                settings.load(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static synchronized ConfigConstants getInstance() {
        if (configConstants == null)
            configConstants = new ConfigConstants();
        return configConstants;
    }

    /**
     * @return der Wert der Einstellung, oder null, wenn es sie nicht gibt
     */
    public String get(String key) {
        return settings.getProperty(key);
    }

    public void set(String key, String value) {
        settings.setProperty(key, value);
    }

    /**
     * Schreibt alle Einstellungen in die Benutzerdatei, die der naechste Start liest.
     */
    public void saveConfig() {
        // store writes every setting, defaults included, so the user file afterwards holds a full
        // copy of all keys.
        try (OutputStream out = new FileOutputStream(USER_FILE)) {
            settings.store(out, "user settings");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setzt alle Einstellungen auf die ausgelieferten Werte zurueck.
     */
    public void restoreDefault() {
        // A fresh Properties drops every user value. If the resource is missing, load gets null
        // and throws, so the settings stay empty and get returns null for every key.
        settings = new Properties();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(DEFAULT_FILE)) {
            settings.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
