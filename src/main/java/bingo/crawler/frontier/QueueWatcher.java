/*
 * Shows a small dialog with a logo and Short and Full buttons, and on its own thread polls every
 * 100 ms for requests, printing diagnostics about the owning URL_Queue to standard output. Buttons
 * and keys only set flags, which run reads and then clears on each pass. A Full report includes
 * the short one. Escape ends the loop and hides the dialog.
 */
package bingo.crawler.frontier;

import bingo.util.ImagePanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class QueueWatcher extends JDialog implements Runnable, ActionListener, ItemListener {

    /**
     * Shared by both buttons: Enter asks for a short report and Escape stops the watcher loop; all
     * other keys are ignored.
     */
    KeyAdapter keyAdapter = new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                showShort();
            }
            else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                showEnd();
            }
        }
    };

    private JButton shortShow;
    private JButton fullShow;
    /**
     * Each flag is cleared at the top of every pass, so only a request made during the sleep that
     * follows is acted on.
     */
    private boolean showShort = false;
    private boolean showFull = false;
    private boolean showEnd = false;
    URL_Queue parent = null;
    private long timeout = 100;
    /**
     * Creation time in milliseconds, the zero point for the elapsed seconds in the short report.
     */
    long starttime;

    public QueueWatcher(URL_Queue queue) {
        super();
        parent = queue;
        starttime = new Date().getTime();
        // as wide as the logo panel below, so the buttons show their labels
        setSize(100, 150);

        String logo = "bingo/crawler/frontier/lupe.jpg";
        Container cont = getContentPane();
        // The logo is loaded through the class loader, so the image has to be on the classpath
        // under that path; the panel is sized 100 by 80.
        JPanel panel = new ImagePanel(getClass().getClassLoader().getResource(logo), new Dimension(100, 80));
        cont.add(panel, BorderLayout.CENTER);

        Container cont1 = new Container();
        cont1.setLayout(new GridLayout(2, 1));
        shortShow = new JButton("Short");
        shortShow.addActionListener(this);
        shortShow.addKeyListener(keyAdapter);
        cont1.add(shortShow);
        fullShow = new JButton("Full");
        fullShow.addActionListener(this);
        fullShow.addKeyListener(keyAdapter);
        cont1.add(fullShow);
        cont.add(cont1, BorderLayout.SOUTH);

        // The dialog becomes visible here, while the polling thread is started separately by the
        // caller, as URL_Queue does.
        show();
    }

    public void showShort() { showShort = true; }

    /**
     * Full implies Short, so a full report begins with the short summary.
     */
    public void showFull() {
        showShort = true;
        showFull = true;
    }

    public void showEnd() { showEnd = true; }

    public void itemStateChanged(ItemEvent evt) { }

    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        if (source == shortShow) showShort();
        else if (source == fullShow) showFull();
    }

    public void run() {
        while(true) {
            showShort = false;
            showFull  = false;
            showEnd   = false;
            try { Thread.sleep(timeout); }
            catch (Exception e) { };
            // Escape ends the thread for good: the dialog is hidden and nothing in this class
            // restarts the loop.
            if (showEnd) {
                hide();
                return;
            }
            if (showShort) {
                // Elapsed time since construction, truncated to whole seconds; for example, 12345
                // ms prints 12.
                long acttime = new Date().getTime() - starttime;
                System.out.println("Queue Watcher at: " + (int)(acttime/1000));
                System.out.println("  Cached by Name: " + parent.visitedPath.size());
                System.out.println("  Slow hosts: " + parent.slowHosts.getSize());
                System.out.println("  Locks: " +parent.locks.size());
            }
            // an empty frontier has no class queues yet
            if (showFull && parent.queuesArray != null) {
                for (int i=0; i<parent.queuesArray.length; i++) {
                    Class_Queue cq = (Class_Queue)parent.queuesArray[i];
                    String ontoClass = cq.ontoClass;
                    System.out.println(" Queue-Summary: " + ontoClass);
                    System.out.println(" Array size: " + cq.sortedQueue.length);
                    System.out.println(" Add pointer: " + cq.sortedQueueCounter);
                    System.out.println(" Start pointer: " + cq.whereStartSearch);
                    System.out.println(" Batch size: " + cq.accessCountBatch);
                    System.out.println(" Last Attempts: " + cq.accessCount);
                    System.out.println(" Attempts Batch: " + cq.accessCountBatch);
                    System.out.println();
                    System.out.println("Top-5 Queue Positions:");
                    // Reads the last five slots of the sorted array from its end backwards and
                    // prints each link's priority and URL.
                    for (int x=1; x<=5; x++) {
                        url2resolve tmp = (url2resolve)cq.sortedQueue[cq.sortedQueue.length-x];
                        System.out.println("["+tmp.getPrio()+"] "+tmp.getURL());
                    }
                    System.out.println();
                    System.out.println("Get-Best lookup:");
                    url2resolve tmp = cq.getBest();
                    if (tmp == null) System.out.println("..null");
                    else System.out.println(tmp.getURL());
                    tmp=null;
                }
            }
            if (showFull) {
                // time a full getBest round trip, releasing the lock it takes
                long before = new Date().getTime();
                    // parent.getBest takes a host lock for the link it returns, so the lock is
                    // released at once, leaving the lock counts as they were.
                    url2resolve ul = parent.getBest();
                    if (ul == null) System.out.println("Achtung: Queue gibt null zurueck!");
                    else parent.unsetLock(ul);
                long after = new Date().getTime();
                long pause = after - before;
                System.out.println(" Abfrage-Check: "+pause);
            }
            // Clears the flags again, so a request that arrives while a report is printing is
            // dropped rather than replayed.
            showShort = false;
            showFull = false;
        }
    }
}
