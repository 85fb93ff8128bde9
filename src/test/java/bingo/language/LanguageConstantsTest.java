/*
 * Guards the language lookup. One test scans the main sources for literal keys passed to get and
 * fails, listing them, if any is absent from the English properties file. The other checks that
 * get returns the identical String object for equal keys, even keys that have no entry.
 */
package bingo.language;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

public class LanguageConstantsTest {

    /** Every key the program asks for is in the shipped English file. */
    @Test
    public void everyUsedKeyIsInTheLanguageFile() throws Exception {
        Properties english = new Properties();
        english.load(getClass().getClassLoader().getResourceAsStream("bingo/data/lang/english.properties"));
        // Captures only string literals inside .get("..."), so keys built at run time are never
        // checked.
        Pattern call = Pattern.compile("\\.get\\(\"([^\"]+)\"\\)");
        // Sorted, so the failure message lists the missing keys in a stable order.
        TreeSet missing = new TreeSet();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                for (String line : Files.readAllLines(p)) {
                    // Only lines calling get on a variable named lc, or directly on getInstance(),
                    // are scanned; an instance held under any other name is skipped.
                    if (!line.contains("lc.get(") && !line.contains("LanguageConstants.getInstance().get(")) continue;
                    Matcher m = call.matcher(line);
                    while (m.find())
                        if (english.getProperty(m.group(1)) == null) missing.add(m.group(1));
                }
            }
        }
        assertTrue("missing keys: " + missing, missing.isEmpty());
    }

    /** The frames compare action commands with ==, so get must hand out the same object. */
    @Test
    public void getReturnsTheSameObjectEachTime() {
        LanguageConstants lc = LanguageConstants.getInstance();
        assertSame(lc.get("bDCrawler"), lc.get("bDCrawler"));
        assertTrue(lc.get("bDCrawlerInterface").startsWith(lc.get("bDCrawler")));
        // new String forces a key object distinct from the literal, so identity must hold even for
        // an unknown key.
        assertSame(lc.get("noSuchKey"), lc.get(new String("noSuchKey")));
    }
}
