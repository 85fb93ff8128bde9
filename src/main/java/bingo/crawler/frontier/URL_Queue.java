/*
 * Holds the crawler frontier: accepted links are spread over one Class_Queue per onto class, and
 * getBest hands out the next link to fetch. put drops links whose parent document id was already
 * seen and caps links per host before queueing. getBest takes a host lock for the link it returns;
 * callers pair it with unsetLock, which also notifies one thread waiting on semaphore. Most state
 * is static, so each new instance replaces the shared maps, and its constructor starts a
 * QueueWatcher.
 */
package bingo.crawler.frontier;

import bingo.util.BingoDocument;
import bingo.util.MyInteger;
import bingo.util.SessionBuffer;

import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class URL_Queue {

    static float loadFactor = 0.9f;
    public HashMap queues;
    /**
     * Holds the same class queues as the queues map, in an array that put grows by one per new
     * class and getBest sorts periodically; it stays null until the first class queue exists.
     */
    public Comparable queuesArray[];
    static int queuesSize = 200;

    /**
     * Holds the ids of parent documents whose links were accepted, and is used to drop repeated
     * links.
     */
    public static HashSet visitedPath;
    public static HashMap parsedPath;
    static int visitedPathSize = 10000000;
    static int parsedPathSize  = 10000000;
    static int maxPerHost = 200;
    static HashMap hostCounter = null;
    static int kenn_ich_schon = 0;
    static timedList slowHosts;
    static long cleaningInterval = 60000;
    static long bad_ttl = 300000;
    static int listsize = 7000;
    /**
     * Per-host count of links handed out and not yet released; a host at max_locks or more counts
     * as locked.
     */
    static HashMap locks;
    static int locksSize = 100;
    static int max_locks = 4;
    public static Object semaphore = new Object();
    public MyInteger sortBatch = new MyInteger(0);
    public static int sortBatchSize = 10;

    public URL_Queue() {
        visitedPath = new HashSet(visitedPathSize, loadFactor);
        parsedPath  = new HashMap(parsedPathSize, loadFactor);
        locks       = new HashMap(locksSize, loadFactor);
        queues      = new HashMap(queuesSize, loadFactor);
        slowHosts   = new timedList(cleaningInterval, listsize);
        hostCounter = new HashMap(100000);
        new Thread(new QueueWatcher(this)).start();
    }







    public void put(BingoDocument bd) {
        SessionBuffer.log("URL_Queue.put(bd)", 7);
        put(bd.getUrl2r());
    }



    /**
     * Bad links and links without a host are never reported as locked. With max_locks at 4, a host
     * with 3 open links is free and one with 4 is locked.
     */
    public boolean isLocked(url2resolve u) {
        if (u.isBad()) return false;
        String host = u.getHost();
        if (host == null || host.length()<=0) return false;
        boolean locked;
        synchronized(locks) {
            MyInteger x = (MyInteger)locks.get(host);
            host = null;
            locked = (x != null && x.intValue() >= max_locks);
        }
        return locked;
    }

    /**
     * Adds one to the host's open-link count, creating the entry at 1; null, bad or hostless links
     * are ignored and add nothing.
     */
    public void setLock(url2resolve u) {
        if (u == null) return;
        if (u.isBad()) return;
        String host = u.getHost();
        if (host == null || host.length()<=0) return;
        synchronized (locks) {
            MyInteger x = (MyInteger)locks.get(host);
            if (x == null) {
                locks.put(host, new MyInteger(1));
            }
            else x.increase();
            x = null;
        }
        host = null;
        return;
    }

    /**
     * Decrements the host's count and removes the entry at zero, so the map keeps only hosts that
     * have open links; a missing entry is only logged. The notify wakes at most one waiter after
     * each call that gets past the host check.
     */
    public void unsetLock(url2resolve u) {
        if (u == null) {
            return;
        }
        String host = u.getHost();
        if (host == null || host.length()<=0) {
            return;
        }
        synchronized (locks) {
            MyInteger mi = (MyInteger)locks.get(host);
            if (mi == null) {
           SessionBuffer.log("Warning: lost IP in locks URL_Queue", 3);
                SessionBuffer.log("Host: "+host, 4);
                SessionBuffer.log(u.getStatus()+" =?= ",4);
                SessionBuffer.log("URL: "+u.getURL(),4);
            }
            else {
                mi.decrease();
                if (mi.intValue() <= 0) {
                    locks.remove(host);
                }
            }
            mi = null;
        }
        host = null;
        synchronized (semaphore) { semaphore.notify(); }
    }


    /**
     * The visited mark is set before the host cap and the onto class are checked, so a link
     * refused by either stays marked and is not accepted later.
     */
    public void put(url2resolve u) {
        if (u == null) return;
        if (u.isBad()) return;
        if (u.parentDoc == null) return;
        Long key = new Long(u.parentDoc.getId());
        boolean seen = false;
        synchronized (visitedPath) {
            if (visitedPath.contains(key)) seen = true;
            else visitedPath.add(key);
        }
        key = null;
        if (seen) {
            return;
        }
        URL url = u.getURL();
        if (url == null) return;
        String host = url.getHost();
        url = null;
        if (host == null || host.length()==0) return;
        // limit the number of links accepted per host
        Integer hostHash = new Integer(host.hashCode());
        host = null;
        synchronized (hostCounter) {
            MyInteger myInt = (MyInteger)hostCounter.get(hostHash);
            if (myInt == null) hostCounter.put(hostHash, new MyInteger(1));
            else {
                if (myInt.intValue() >= maxPerHost) {
                    return;
                }
                else myInt.increase();
            }
            myInt = null;
        }
        hostHash = null;
        if (u.getOntoClass() == null) {
            SessionBuffer.log("Warnung: url2resolve Ontoclass NULL",3);
            return;
        }
        Class_Queue current = null;
        // Creating a class queue and growing the array both happen under the queues lock, the same
        // lock getBest holds while it sorts.
        synchronized(queues) {
            current = (Class_Queue)queues.get(u.getOntoClass());
            if (current == null) {
                current = new Class_Queue(u.getOntoClass(), this);
                queues.put(u.getOntoClass(), current);
                if (queuesArray == null) {
                    queuesArray = new Comparable[1];
                }
                else {
                    Comparable newQueuesArray[] = new Comparable[queuesArray.length+1];
                    for (int i=0; i<queuesArray.length; i++) {
                        newQueuesArray[i] = queuesArray[i];
                    }
                    queuesArray = newQueuesArray;
                    newQueuesArray=null;
                }
                queuesArray[queuesArray.length-1] = current;
            }
        }
        current.addLink(u);
    }

    /**
     * Hands a link that getBest gave out back to its class queue; it stays visited and counted for
     * its host, as when it was first put.
     */
    public void takeBack(url2resolve u) {
        if (u == null) return;
        Class_Queue current = null;
        synchronized (queues) {
            current = (Class_Queue)queues.get(u.getOntoClass());
        }
        if (current != null) current.takeBack(u);
    }

    /**
     * Removes the parent document's id from the visited set, so a later put of a link with that
     * parent is accepted again; null or parentless links are ignored.
     */
    public void forget(Object x) {
        if (x != null && ((url2resolve)x).parentDoc != null) {
            Long key = new Long(((url2resolve)x).parentDoc.getId());
            synchronized (visitedPath) {
                visitedPath.remove(key);
            }
            key = null;
        }
    }

    public void addVisitedPath(long k) {
        Long key = new Long(k);
        synchronized (visitedPath) {
            visitedPath.add(key);
        }
        key = null;
    }

    public void addVisitedPath(Object x) {
        url2resolve u = (url2resolve)x;
        if (u.isBad()) {
            return;
        }
        Long key = new Long(u.parentDoc.getId());
        u = null;
        synchronized (visitedPath) {
            if (visitedPath.contains(key)) SessionBuffer.log("Alarm! Key bereits drin!",3);
            else visitedPath.add(key);
        }
        key = null;
    }

    public boolean isVisitedPath(Object x) {
        url2resolve u = (url2resolve)x;
        boolean result = false;
        if (u.isBad()) {
            return result;
        }
        Long key = new Long(u.parentDoc.getId());
        u = null;
        synchronized (visitedPath) {
            result = visitedPath.contains(key);
        }
        key = null;
        return result;
    }

    public void addAlreadyParsed(long md5, long id) {
        if (md5 == 0) return;
        synchronized (parsedPath) {
            parsedPath.put(new Long(md5), new Long(id));
        }
    }

    /**
     * The first document with a checksum registers its own id and gets parsedBefore 0; a later one
     * with the same checksum gets the first one's id and true. Check and insert share one lock, so
     * two threads cannot both register one checksum.
     */
    public boolean isAlreadyParsed(BingoDocument bd) {
        boolean result = false;
        if (bd == null) return result;
        long md5 = bd.getMD5();
        if (md5 == 0) return result;
        synchronized (parsedPath) {
            Object key = new Long(md5);
            Object value = parsedPath.get(key);
            if (value != null) {
                result = true;
                bd.setParsedBefore((Long)value);
            }
            else {
                bd.setParsedBefore(0L);
                parsedPath.put(key, new Long(bd.getId()));
            }
            key = null;
        }
        return result;
    }

    public void putSuspended(url2resolve u) {
        Class_Queue classqueue = null;
        String label = u.getOntoClass();
        synchronized (queues) {
            classqueue = (Class_Queue)queues.get(label);
        }
        label = null;
        if (classqueue != null) classqueue.addSuspended(u);
        classqueue = null;
    }


    public boolean hasSlowHost(url2resolve u) {
        String host = u.getHost();
        if (host == null || host.length()<=0) return false;
        Object found = null;
        boolean slow;
        synchronized (slowHosts) {
            found = slowHosts.get(host);
            slow = (found != null);
        }
        return slow;
    }

    /**
     * Walks the class queues in array order and returns the first non-null link, so the queue that
     * sorts first is asked first.
     */
    public url2resolve getBest() {
        url2resolve best = null;
        if (queuesArray != null && queuesArray.length > 0) {
            int counter = 0;
            // re-sort the class queues only every sortBatchSize calls
            synchronized(sortBatch) {
                sortBatch.increase();
                // sortBatch goes from 1 to 9 with no sort; at 10 the counter is 0, so the array is
                // sorted and the count reset, and sorting happens on every tenth call.
                counter = sortBatch.intValue() % sortBatchSize;
                if (counter == 0) sortBatch.setValue(0);
            }
            if (counter == 0) {
                // under the lock that put holds while it copies the array for a new class
                synchronized (queues) { Arrays.sort(queuesArray); }
            }
            for (int i=0; i<queuesArray.length; i++) {
                best = ((Class_Queue)queuesArray[i]).getBest();
                if (best != null) break;
            }
            if (best != null) {
                // The returned link's host now holds a lock that the caller must release with
                // unsetLock.
                setLock(best);
                if (best.isBad()) {
                    SessionBuffer.log("Warnung: ausgegeben mit status BAD", 3);
                }
            }
            return best;
        }
        return null;
    }

    /**
     * Adds up the lengths of each class queue's sortedQueue array; the result is 0 before the
     * first class exists.
     */
    public int getQueueSize() {
        int size=0;
        if (queuesArray != null && queuesArray.length > 0) {
            for (int i=0; i<queuesArray.length; i++) {
                Class_Queue classqueue = (Class_Queue)queuesArray[i];
                size = size + classqueue.sortedQueue.length;
            }
            return size;
        }
        return size;
    }

    public int getNumSuspended() {
        int count=0;
        if (queuesArray != null && queuesArray.length > 0) {
            for (int i=0; i<queuesArray.length; i++) {
                Class_Queue classqueue = (Class_Queue)queuesArray[i];
                count = count + classqueue.suspended.treeSet.size();
            }
            return count;
        }
        return count;
    }

    public int getNumSlowHosts() {
        return slowHosts.getSize();
    }
}
