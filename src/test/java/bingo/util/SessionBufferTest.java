/*
 * Exercises SessionBuffer's static settings and language resources: one test saves changed
 * settings to the user properties file and restores defaults, the other checks the stemmer, both
 * stopword lists and WordNet lookup. Both put back the shared state they change.
 */
package bingo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bingo.conf.ConfigConstants;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Test;

public class SessionBufferTest {

    @Test
    public void settingsAreSavedUnderTheKeysTheyAreReadWithAndRestored() throws Exception {
        File userFile = new File("bingo/data/config.user.properties");
        // An existing user file is moved aside so the file read back is the one this test writes;
        // the finally block deletes it and moves the original back.
        assertTrue(!userFile.exists() || userFile.renameTo(new File("bingo/data/config.user.keep")));
        try {
            SessionBuffer session = SessionBuffer.getInstance();
            assertEquals(2, SessionBuffer.crawlStrategy);
            SessionBuffer.crawlStrategy = 4;
            SessionBuffer.maxCrawlerThreads = 7;
            session.saveConfig();
            Properties saved = new Properties();
            try (FileInputStream in = new FileInputStream(userFile)) {
                saved.load(in);
            }
            assertEquals("4", saved.getProperty("crawlStrategy"));
            assertEquals("7", saved.getProperty("maxCrawlerThreads"));
            assertEquals("english", saved.getProperty("langFile"));

            // After restoreDefault crawlStrategy is 2 again and ConfigConstants holds the default
            // 5, not the saved 7.
            session.restoreDefault();
            assertEquals(2, SessionBuffer.crawlStrategy);
            assertEquals("5", ConfigConstants.getInstance().get("maxCrawlerThreads"));
        } finally {
            userFile.delete();
            new File("bingo/data/config.user.keep").renameTo(userFile);
        }
    }

    @Test
    public void stemmerStopwordsAndWordNetAreLoaded() {
        SessionBuffer session = SessionBuffer.getInstance();
        assertEquals("net.sf.snowball.ext.EnglishStemmer", SessionBuffer.stemClass.getName());
        assertTrue(session.isStopword("the"));
        assertTrue(session.isForeignStopword("und"));
        session.setUseWordNet(true);
        try {
            // WordNet reduces the plural cars to its base form, while a word with no entry comes
            // back unchanged.
            assertEquals("car", session.lookupDictionary("cars"));
            assertEquals("xqzzv", session.lookupDictionary("xqzzv"));
        } finally {
            session.setUseWordNet(false);
        }
    }
}
