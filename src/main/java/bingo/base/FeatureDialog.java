/*
 * Modal progress dialog that fetches the chosen documents with the shared crawler and then files
 * the fetched documents into the class tree. A constructor collects the documents, exposes them as
 * the tasks enumeration and starts a Loader thread. Loader queues every usable link and polls the
 * crawler once a second until no crawler thread is active, updating the lower bar as it goes. It
 * then restores the session and crawler settings it changed and adds each kept page to its tree
 * node as a document or as junk. Cancel stops the crawler, which lets the polling loop finish
 * normally.
 */
package bingo.base;

import bingo.crawler.LinkEvent;
import bingo.crawler.LinkListener;
import bingo.crawler.URL_Crawler;
import bingo.util.BingoDocument;
import bingo.util.BingoTreeNode;
import bingo.util.SessionBuffer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.HttpURLConnection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;

public class FeatureDialog extends JDialog implements ActionListener {

    private SessionBuffer session = SessionBuffer.getInstance();

    private JButton cancel = new JButton("Abbruch");
    private JProgressBar pBar1 = new JProgressBar();
    private JProgressBar pBar2 = new JProgressBar();

    /**
     * closeDialogs disposes every dialog in this shared vector and then replaces it with an empty
     * one.
     */
    private static Vector pDialogs = new Vector();
    public Enumeration tasks;
    public int num_tasks = 0;
    private boolean removeTrainingData = true;
    private Vector bingoDocuments;
    boolean importNew;
    int progress = 1;
    Loader loader;

    public FeatureDialog(JFrame parentFrame, Vector vURLs, int[] lSelectedRows) {
        super(parentFrame, true);
        setSize(400, 115);
        initGUI();
        removeTrainingData = true;
        setLocationRelativeTo(parentFrame);

        // A null selection means all rows; for example, three URLs give the indices {0, 1, 2}.
        if (lSelectedRows == null) {
            lSelectedRows = new int[vURLs.size()];
            for (int i = 0; i < vURLs.size(); i++)
                lSelectedRows[i] = i;
        }

        bingoDocuments = new Vector();
        // Clearing the parser break matters because Loader stops queueing links as soon as
        // bParserBreak is set.
        session.setShowParserDialog(true);
        session.setParserBreak(false);

        pBar2.setMaximum(lSelectedRows.length);

        // Stops at the shorter of the two lengths, but each selected index must still be below
        // vURLs.size(), or elementAt throws.
        for (int i = 0; i < lSelectedRows.length && i < vURLs.size(); i++) {
            BingoDocument bd = (BingoDocument) vURLs.elementAt(lSelectedRows[i]);
            bingoDocuments.addElement(bd);
        }
        // Loader consumes this enumeration when it queues links, so it is read only once.
        tasks = bingoDocuments.elements();
        num_tasks = bingoDocuments.size();

        setTitle("Berechne Feature-Vektoren");
        loader = new Loader(this);
        (new Thread(loader)).start();

    }


    /**
     * Uses the caller's vector as the task source without copying it. run() later points
     * bingoDocuments at a fresh Vector, so pages collected by crawled do not go into the caller's
     * vector.
     */
    public FeatureDialog(JFrame parentFrame, Vector vURLs) {
        super(parentFrame, true);
        setTitle("Berechne Feature-Vektoren");
        setSize(400, 115);

        initGUI();
        setLocationRelativeTo(parentFrame);

        bingoDocuments = vURLs;
        session.setShowParserDialog(true);
        session.setParserBreak(false);
        pBar2.setMaximum(vURLs.size());

        tasks = bingoDocuments.elements();
        num_tasks = bingoDocuments.size();

        setTitle("Berechne Feature-Vektoren");
        loader = new Loader(this);
        (new Thread(loader)).start();
    }

    private void initGUI() {
        Container content = getContentPane();
        content.setLayout(new BorderLayout());

        pBar1.setString(" URL ");
        pBar2.setString(" TOTAL ");
        pBar1.setMaximum(100);
        pBar1.setMinimum(0);
        pBar2.setMinimum(0);

        pBar1.setStringPainted(true);
        pBar2.setStringPainted(true);
        // The upper bar stays full the whole time; only the lower bar shows progress.
        pBar1.setValue(100);

        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setDividerSize(5);
        splitPane.setContinuousLayout(true);
        splitPane.setTopComponent(pBar1);
        splitPane.setBottomComponent(pBar2);
        splitPane.setDividerLocation(30);

        content.add(splitPane, BorderLayout.CENTER);
        content.add(cancel, BorderLayout.SOUTH);
        cancel.addActionListener(this);

    }


    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        // Matches the label of the cancel button, which is also its default action command.
        if (cmd.equals("Abbruch"))
            loader.abbruch();
    }


    public static void closeDialogs() {
        Enumeration enumeration = pDialogs.elements();
        while (enumeration.hasMoreElements()) {
            JDialog pDialog = (JDialog) enumeration.nextElement();
            pDialog.dispose();
        }
        pDialogs = new Vector();
    }


    public Vector getbingoDocuments() {
        return bingoDocuments;
    }


    class Loader implements Runnable, LinkListener {

        SessionBuffer session;
        URL_Crawler crawler;
        FeatureDialog fd;

        public Loader(FeatureDialog fd) {
            this.fd = fd;
            session = SessionBuffer.getInstance();
            crawler = SessionBuffer.getCrawler();
        }


        public void abbruch() {
            crawler.stop();
        }

        public void run() {


            // Saves depth, lifetime, database type and connect flag before crawling with depth 0,
            // a 5000 lifetime and no database. All four are restored after the crawl ends.
            int sessionDepth = session.maxCrawlingDepth;
            long crawlerLifetime = crawler.getLifetime();
            crawler.setLifetime(5000);
            session.maxCrawlingDepth = 0;
            String dbType = session.dbType;
            session.dbType = null;
            boolean connected = session.dbConnect;
            session.dbConnect = false;
            int progress = 0;
            int linksSent = 0;


            // Every document gets priority 2.0, but bad URLs are skipped and not counted. This
            // means linksSent can be smaller than num_tasks, and it becomes the maximum of the
            // lower bar.
            while (fd.tasks.hasMoreElements() && !fd.session.bParserBreak) {

                BingoDocument bd = (BingoDocument) fd.tasks.nextElement();

                bd.setPriority((float) 2.0);
                if (bd.getUrl2r().isBad())
                    continue;
                crawler.addLink(bd.getUrl2r());
                linksSent++;
            }

            // The listener is registered and the collecting vector replaced before go(), so every
            // VISITED event lands in the new vector.
            crawler.addLinkListener(this);
            bingoDocuments = new Vector();

            crawler.go();


            boolean fertig = false;
            fd.pBar2.setMaximum(linksSent);
            // Polls once a second and shows crawled plus suspended pages as progress. For example,
            // 3 crawled and 1 suspended out of 5 sent shows 4 of 5. The loop ends at the first
            // poll that finds zero active threads.
            while (!fertig) {
                try {
                    Thread.sleep(1000);
                } catch (Exception es) {
                }
                ;
                // Locks on the dialog while reading the crawler counts and updating the bar.
                synchronized (fd) {
                    progress = crawler.countCrawled() + crawler.countSuspended();
                    fd.pBar2.setValue(progress);
                    fd.pBar2.setString(crawler.countActiveThreads() + " running");
                    if (crawler.countActiveThreads() == 0)
                        fertig = true;
                }
            }
            crawler.removeLinkListener(this);

            crawler.setLifetime(crawlerLifetime);
            // The lifetime is restored first, then reset() runs on the crawler.
            crawler.reset();
            session.maxCrawlingDepth = sessionDepth;
            session.dbType = dbType;
            session.dbConnect = connected;

            // From here the bar's maximum is the number of collected pages, and its value stays at
            // 0 while filing.
            fd.pBar2.setMaximum(fd.bingoDocuments.size());
            progress = 0;
            fd.pBar2.setValue(progress);
            fd.pBar2.setString("Features initialisiert");

            session.log("UPDATING bingoDocuments", 3);
            BingoTreeNode rootNode = session.getRootNode();
            // Clears the tree's old training data before filing, so the nodes hold only this run's
            // pages; setRemoveFlag(false) keeps them.
            if (removeTrainingData)
                rootNode.removeTrainingData();

            Iterator it = bingoDocuments.iterator();
            while (it.hasNext()) {
                BingoDocument bd = (BingoDocument) it.next();
                // Skips pages with no text or no node. 'B' pages become node documents and 'J'
                // pages become junk; crawled already kept only these two statuses.
                if (bd.getText() != null && bd.getText().size() > 0) {
                    BingoTreeNode node = bd.getNode();
                    if (node != null) {
                        if (bd.getStatus() == 'B')
                            node.addDocument(bd);
                        else if (bd.getStatus() == 'J')
                            node.addJunk(bd);
                    }
                }
            }
            it = null;
            // After this, getbingoDocuments returns null, because the loader and the dialog share
            // this field.
            bingoDocuments = null;
            // Hidden only now, so the caller waiting on the modal dialog finds the documents
            // already filed in the tree.
            fd.setVisible(false);
        }


        /**
         * Only VISITED events are handled. A document is kept only if it is marked 'B' or 'J',
         * is not broken, and got HTTP 200.
         */
        public void crawled(LinkEvent event) {
            if (event.getID() == LinkEvent.VISITED) {
                BingoDocument bd = (BingoDocument) event.getLink();
                if (bd == null)
                    return;
                if ((bd.getStatus() == 'B' ||
                        bd.getStatus() == 'J') &&
                        !bd.isBroken() &&
                        bd.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    bingoDocuments.add(bd);
                }
            }
        }

    }

    public void setRemoveFlag(boolean flag) {
        removeTrainingData = flag;
    }
}
