/*
 * Lets a timed list hand back expired elements through takeBack and refused ones through forget.
 */
package bingo.crawler.frontier;

public interface timedListCallback {

    public void takeBack(Object element);

    public void forget(Object element);
}
