/*
 * Gives the creation time and time to live that timed lists use to expire an element.
 */
package bingo.crawler.frontier;

public interface timedListElement {

    public long getTTL();

    public long getCreated();

}
