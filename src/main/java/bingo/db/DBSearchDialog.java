/*
 * Modal dialog that selects, in DBFrame's shared table, every row in which any cell contains the
 * typed text, ignoring case. The same search runs from two places: pressing Enter in the text
 * field, or clicking the search button. Escape or the cancel button closes the dialog without
 * searching. Both search paths read the table through DBFrame.getInstance(), call addSelection for
 * each match, and then dispose the dialog.
 */
package bingo.db;

import bingo.language.LanguageConstants;
import bingo.util.BINGODesktop;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DBSearchDialog extends JDialog implements ActionListener {

    private static LanguageConstants lc = LanguageConstants.getInstance();
    private JButton ok = new JButton(lc.get("searchButton"));
    private JButton cancel = new JButton(lc.get("cancel"));
    JTextField text1 = new JTextField(30);
    private JPanel panel1 = new JPanel();
    /**
     * Holds this instance so the anonymous key listener can dispose the dialog.
     */
    DBSearchDialog dialog;

    public DBSearchDialog() {
        super(BINGODesktop.getInstance(), lc.get("search"), true);
        setSize(200, 100);
        Container content = getContentPane();
        content.setLayout(new BorderLayout());

        // Must be set before any key event can arrive, because the listener below calls
        // dialog.dispose().
        dialog = this;

        KeyAdapter keyAdapter = new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                // Enter gives the same row-scan search as the search button, so the user need not
                // click.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    DBFrame dbf = DBFrame.getInstance();
                    int r, c;
                    // Both the query and each cell are lower-cased, so "Foo" matches a cell
                    // holding "my FOOD".
                    String s = text1.getText().toLowerCase();

                    for (r = 0; r < dbf.table.getRowCount(); r++) {

                        for (c = 0; c < dbf.table.getColumnCount(); c++) {
                            // A null cell is treated as "", so it matches only an empty query. An
                            // empty query matches every cell, because indexOf("") is 0, so every
                            // row is selected.
                            if (Objects.toString(dbf.table.getValueAt(r, c), "").toLowerCase().indexOf(s) >= 0) {
                                // addSelection is called once for each matching cell, so a row
                                // with several matches is passed more than once.
                                dbf.addSelection(r);
                            }

                        }

                    }
                    // The dialog closes after the scan whether or not any row matched.
                    dialog.dispose();
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    dialog.dispose();
                }
            }
        };
        text1.addKeyListener(keyAdapter);
        panel1.setLayout(new FlowLayout());
        panel1.add(ok);
        panel1.add(cancel);
        content.add(text1, BorderLayout.CENTER);
        content.add(panel1, BorderLayout.SOUTH);
        ok.addActionListener(this);
        cancel.addActionListener(this);
        setLocationRelativeTo(BINGODesktop.getInstance());
    }

	/**
	 * Handles both buttons by their action command: cancel only closes, and search runs the same
	 * cell scan as the Enter key.
	 */
	@Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        //Cancel pressed
        if (cmd == lc.get("cancel")) {
            super.dispose();
        } //search pressed
         else if (cmd == lc.get("searchButton")) {
            // Same scan as the key listener: every cell of every row, case-insensitive substring
            // match, then close.
            DBFrame dbf = DBFrame.getInstance();
            int r, c;
            String s = text1.getText().toLowerCase();

            for (r = 0; r < dbf.table.getRowCount(); r++) {

                for (c = 0; c < dbf.table.getColumnCount(); c++) {
                    if (Objects.toString(dbf.table.getValueAt(r, c), "").toLowerCase().indexOf(s) >= 0) {
                        dbf.addSelection(r);
                    }

                }

            }
            super.dispose();
        }
    }
}
