package bingo.language;

import bingo.conf.ConfigConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The texts of the user interface. They are read from bingo/data/lang/&lt;langFile&gt;.properties,
 * where langFile is the setting of the same name. The file is looked up relative to the working
 * directory first and then through the class loader.
 * <p>
 * The frames compare action commands with == against the result of get, so get hands out the
 * very String object that is stored for a key, every time it is called.
 */
public class LanguageConstants {
    private static final String LANG_DIR = "bingo/data/lang/";

    private static LanguageConstants languageConstants = null;

    /** key -> text; each text is one String object for the whole run */
    private ConcurrentHashMap texts = new ConcurrentHashMap();

    private LanguageConstants() {
        // Without a langFile setting the concatenation yields "bingo/data/lang/null.properties".
        String path = LANG_DIR + ConfigConstants.getInstance().get("langFile") + ".properties";
        Properties props = new Properties();
        try {
            File file = new File(path);
            // A file in the working directory wins over the one on the class path.
            InputStream in = file.exists() ? new FileInputStream(file)
                    : getClass().getClassLoader().getResourceAsStream(path);
            try {
                // A missing resource gives a null stream, load throws, and then every key stands
                // for itself.
                props.load(in);
            } finally {
                if (in != null) in.close();
            }
        } catch (Exception e) {
            System.err.println("Language file " + path + " could not be read: " + e);
        }
        for (Enumeration keys = props.propertyNames(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            // Each text is stored once here and handed out as this same object by every get.
            texts.put(key, props.getProperty(key));
        }
    }

    public static synchronized LanguageConstants getInstance() {
        if (languageConstants == null)
            languageConstants = new LanguageConstants();
        return languageConstants;
    }

    /**
     * Returns the text for the key. A key that the language file lacks is reported on stderr the
     * first time and then stands for itself (interned).
     */
    public String get(String key) {
        String text = (String) texts.get(key);
        if (text == null) {
            // Interned so that == against the key's string literal holds.
            text = key.intern();
            // Two threads racing on the same key return the same interned object; only one of them
            // prints the message.
            if (texts.putIfAbsent(key, text) == null)
                System.err.println("Missing language constant: " + key);
        }
        return text;
    }
}
