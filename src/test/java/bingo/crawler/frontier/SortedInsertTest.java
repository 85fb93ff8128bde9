/*
 * Runs the main method of the frontier's Test class with output captured, then collapses all
 * whitespace to single spaces and compares the result with one expected sequence.
 */
package bingo.crawler.frontier;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SortedInsertTest {

    /** The main of Test: binary-search insertion keeps the list sorted, duplicates included. */
    @Test
    public void mainPrintsTheInsertsInDescendingOrder() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            bingo.crawler.frontier.Test.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The two 3s show that a duplicate is inserted next to its equal instead of being dropped.
        assertEquals("30 10 9 8 7 6 5 4 3 3 2 1", printed.toString().trim().replaceAll("\\s+", " "));
    }
}
