/*
 * Window listing a document's outgoing links, one per row, in a read-only single-column table
 * whose header is the document's URL. The browser button opens the selected link in an external
 * browser. Rows are built in order from a copy of the document's link collection. The table is
 * never sorted, so a selected row index points straight into that copy.
 */
package bingo.base;

import bingo.language.LanguageConstants;
import bingo.util.BingoDocument;
import bingo.util.BrowserLauncher;
import bingo.util.CloseWindow;
import bingo.util.SessionBuffer;
import bingo.util.URLClassTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.tree.DefaultMutableTreeNode;


public class LinksViewer extends JFrame implements ActionListener {

    private static LanguageConstants lc = LanguageConstants.getInstance();
    private SessionBuffer session;
    private JButton ok = new JButton(lc.get("ok"));
    private JButton browser = new JButton(lc.get("browserButton"));
    private URLClassTableModel linkTable;
    private final JTable table;
    /**
     * Holds the copied link list in the same order as the table rows; the OK button sets it to
     * null.
     */
    private ArrayList links = null;
    Font f = new Font("Serif", Font.PLAIN, 14);
    Font ff = new Font("Serif", Font.ITALIC, 18);
    DefaultMutableTreeNode parent = null;

    public LinksViewer(JInternalFrame parent, BingoDocument bd) {

        // The constructor calls bd.getUrl() and bd.getLinks() below, so bd must not be null.
        if (bd == null)
            session.log("BingoDocument ist null", 1);
        setTitle(lc.get("linksViewerTitle") + ": ");
        setSize(600, 450);
        setLocationRelativeTo(parent);
        this.addWindowListener(new CloseWindow(this));
        Container content = getContentPane();

        String[] columnNames = { bd.getUrl() };

        // Each element must be a URL, because buildTable and the browser button cast elements to
        // URL.
        links = new ArrayList(bd.getLinks());


        linkTable = new URLClassTableModel() {
                public boolean isCellEditable(int x, int y) { 
                    return false; 
                }
            };
        linkTable.setColumnNames(columnNames);

        table = new JTable(linkTable);

        table.setBackground(Color.gray);
        table.setForeground(Color.white);
        JScrollPane scrollpane = new JScrollPane(table);
        content.add(scrollpane, BorderLayout.CENTER);
        content.add(browser, BorderLayout.NORTH);
        content.add(ok, BorderLayout.SOUTH);
        ok.addActionListener(this);
        browser.addActionListener(this);

        buildTable();
    }

    private void buildTable() {
        if (links == null || links.size() <= 0)
            return;
        Iterator it = links.iterator();
        while (it.hasNext()) {
            URL url = (URL) it.next();
            Object[] sRow;
            sRow = new Object[1];
            sRow[0] = url.toString();
            linkTable.addRow(sRow);
        }

        it = null;
        // The title shows the link count, for example "…: 12".
        setTitle(lc.get("linksViewerTitle") + ": " + links.size());
    }

    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd == lc.get("ok")) {
            links = null;
            super.dispose();
        } else if (cmd == lc.get("browserButton")) {
            // getSelectedRow returns -1 when nothing is selected, so the button then does nothing.
            int row = table.getSelectedRow();
            if (row >= 0) {
                URL url = ((URL) links.get(row));
                if (url != null) {
                    try {
                        // A failed browser launch is ignored and the window stays open.
                        BrowserLauncher.openURL(url.toString());
                    } catch (Exception ble) {
                    }
                }
            }
        }
    }
}
