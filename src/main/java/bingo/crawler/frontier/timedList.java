/*
 * Keeps key/value entries that expire. A thread started by each constructor wakes every timeout ms
 * and removes each entry whose TTL has run out, calling the optional callback's takeBack on it
 * first. Values must implement timedListElement; put, get and getSize pass straight through to the
 * Hashtable.
 */
package bingo.crawler.frontier;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class timedList implements Runnable {

    private Hashtable hashList;
    private Enumeration keys;
    private long timeout = 1000;
    private timedListCallback back = null;

    public timedList(long t, int length) {
        timeout = t;
        hashList = new Hashtable(length);
        new Thread(this).start();
    }

    public timedList(long t) {
        timeout = t;
        hashList = new Hashtable();
        new Thread(this).start();
    }

    public timedList(long t, int length, timedListCallback b) {
        back = b;
        timeout = t;
        hashList = new Hashtable(length);
        new Thread(this).start();
    }

    public void run() {
        while (true) {
            try { Thread.sleep(timeout); }
            catch (InterruptedException e) { }
            long now = new Date().getTime();
            // drop entries whose time to live has run out
            synchronized (hashList) {
                keys = hashList.keys();
                while (keys.hasMoreElements()) {
                    Object key = keys.nextElement();
                    timedListElement value = (timedListElement)hashList.get(key);
                    // An entry expires once its creation time plus TTL lies before now. Created at
                    // 1000 with a TTL of 500, it survives a sweep at 1500 and is removed at 1501.
                    if ((now-value.getTTL()) > value.getCreated()) {
                        if (back != null) back.takeBack(value);
                        hashList.remove(key);
                    }
                }
            }
            System.gc();
        }
    }

    public void put(Object key, Object value) { hashList.put(key, value); }

    public Object get(Object key) { return hashList.get(key); }

    public int getSize() { return hashList.size(); }
}
