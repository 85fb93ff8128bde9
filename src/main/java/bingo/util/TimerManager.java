/*
 * Keeps timers in a doubly linked list sorted by deadline and runs a daemon thread, started by the
 * constructor, that fires the earliest one when due. register and delete relink timers under the
 * object lock; run holds the same lock and sleeps with wait, so notifyAll in register wakes it to
 * recheck the new head.
 */
package bingo.util;

/**
 * TimerManager handles insert/delete of a timer.
 */
class TimerManager extends Thread {
  Timer first;
  Timer last;
  static final int FOREVER = 60000;

  public TimerManager() {
    super("Timer Manager");
    setDaemon(true);
    start();
  }
  public synchronized void
  register(Timer t, long deadline) {
    t.deadline = deadline;
    delete(t);

    Timer u;
    // Insertion goes before the first timer with a strictly later deadline, so equal deadlines
    // keep registration order: with 100 and 300 queued, 200 lands between them and a second 200
    // after the first.
    for (u = first; u != null; u = u.next) {
      if (t.deadline < u.deadline) {
        if (u.prev != null)
          u.prev.next = t;
        else
          first = t;
        t.prev = u.prev;
        t.next = u;
        u.prev = t;
        break;
      }
    }

    // no later deadline found: append at the end
    if (u == null) {
      if (last != null) {
        last.next = t;
        t.prev = last;
        t.next = null;
        last = t;
      } else {
        last = t;
        first = t;
      }
    }
    notifyAll();
  }
  public synchronized void
  delete(Timer t) {
    if (t.next != null)
      t.next.prev = t.prev;
    if (t.prev != null)
      t.prev.next = t.next;
    if (t == last)
      last = t.prev;
    if (t == first)
      first = t.next;
    t.next = t.prev = null;
  }
  public synchronized void
  run() {
    long now;
    Timer t;

    for (;;) {
      try {
        if (first != null) {
          long delta;

          t = first;
          now = System.currentTimeMillis();
          delta = t.deadline - now;
          if (t.deadline <= now) {
            try {
              t.isExpired = true;
              t.alarm();
            } catch (Throwable ee) {
              if (ee instanceof ThreadDeath)
                throw (ThreadDeath)ee;
              ee.printStackTrace();
            }
            if (!(t.periodic)) {
              delete(t);
            } else {
              register(t, now + t.interval);
            }
            continue;
          } else {
            wait(delta);
            continue;
          }
        }
        wait(FOREVER);
      } catch (InterruptedException ex) {}
    }
  }
}
