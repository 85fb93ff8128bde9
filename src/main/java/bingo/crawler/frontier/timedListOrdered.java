/*
 * Keeps a sorted, size-bounded set of expiring elements. A thread started by each constructor
 * sweeps it every timeout ms and hands each expired element to the callback's takeBack after
 * removing it. When the set is full, put keeps the smallest elements, and a newcomer that does not
 * sort before the last one goes to forget. Elements must be Comparable for the TreeSet and
 * timedListElement for the sweep.
 */
package bingo.crawler.frontier;

import bingo.util.SessionBuffer;

import java.util.Date;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.TreeSet;

public class timedListOrdered implements Runnable {

    public TreeSet treeSet;
    private long timeout = 10000;
    /**
     * Capacity; only the three-argument constructor changes it from 5000.
     */
    private int size = 5000;
    private timedListCallback back = null;

    public timedListOrdered(long t, int length) {
        timeout = t;
        treeSet = new TreeSet();
        new Thread(this).start();
    }

    public timedListOrdered(long t) {
        timeout = t;
        treeSet = new TreeSet();
        new Thread(this).start();
    }

    public timedListOrdered(long t, int s, timedListCallback b) {
        back = b;
        timeout = t;
        size = s;
        treeSet = new TreeSet();
        new Thread(this).start();
    }

    public void run() {
        while (true) {
            try { Thread.sleep(timeout); }
            catch (InterruptedException e) { }
            long now = new Date().getTime();
            synchronized (treeSet) {
                Iterator it = treeSet.iterator();
                while (it.hasNext()) {
                    timedListElement value = (timedListElement)it.next();
                    if ((now-value.getTTL()) > value.getCreated()) {
                        it.remove();
                        if (back != null) back.takeBack(value);
                    }
                }
            }
            System.gc();
        }
    }

    public synchronized void put(Comparable elem) {
        synchronized (treeSet) {
            // A TreeSet ignores an element that compares equal to one already present, and forget
            // is not called for it.
            if (treeSet.size() < size ) treeSet.add(elem);
            else {
                // set is full: replace the last element if the new one sorts before it
                try {
                    Comparable last = (Comparable)treeSet.last();
                    if (last.compareTo(elem) > 0) {
                        // Walks to the end so that the iterator's remove deletes the last element;
                        // the evicted element is not passed to the callback.
                        Iterator it = treeSet.iterator();
                        while (it.hasNext()) {
                            it.next();
                        }
                        it.remove();
                        it = null;
                        treeSet.add(elem);
                    }
                    else if (back != null) {
                        back.forget(elem);
                    }
                }
                catch (NoSuchElementException e) {
                    SessionBuffer.log(e);
                }
            }
        }
    }
}
