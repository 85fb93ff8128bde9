/*
 * Modal search box over the desktop that selects rows of the base frame's table. The typed text is
 * lowercased and looked for as a substring in the string form of every cell, and each row with a
 * hit is passed to BaseFrame.addSelection before the dialog closes. Enter in the field and the
 * search button run the same scan. Escape and the cancel button only close the dialog.
 */
package bingo.base;

import bingo.language.LanguageConstants;
import bingo.util.BINGODesktop;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;


public class BaseSearchDialog extends JDialog implements ActionListener {

    private static LanguageConstants lc = LanguageConstants.getInstance();
    private JButton ok = new JButton(lc.get("searchButton"));
    private JButton cancel = new JButton(lc.get("cancel"));
    JTextField text1 = new JTextField(30);
    private JPanel panel1 = new JPanel();
    /**
     * Holds this dialog so the anonymous key listener below can dispose it.
     */
    BaseSearchDialog dialog;
    private static String dialogTitle = lc.get("search");


    public BaseSearchDialog() {
        super(BINGODesktop.getInstance(), dialogTitle, true);
        this.setSize(200, 100);
        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        dialog = this;

        KeyAdapter keyAdapter = new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        BaseFrame bf = BaseFrame.getInstance();
                        String s = text1.getText().toLowerCase();
                        // An empty search text matches every cell, because indexOf("") returns 0,
                        // so every row is selected. A row with several matching cells is passed to
                        // addSelection once per matching cell.
                        for (int r = 0; r < bf.baseTable.getRowCount(); r++)
                            for (int c = 0; c < bf.baseTable.getColumnCount(); c++) {
                                if (bf.baseTable.getValueAt(r, c).toString().toLowerCase().indexOf(s) >=
                                        0)
                                    bf.addSelection(r);
                            }
                        dialog.dispose();
                    } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
                        dialog.dispose();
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


    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        // A button's action command defaults to its label, so the localized strings the buttons
        // were built with tell the two buttons apart.
        if (cmd == lc.get("searchButton")) {
            BaseFrame bf = BaseFrame.getInstance();
            String s = text1.getText().toLowerCase();
            for (int r = 0; r < bf.baseTable.getRowCount(); r++)
                for (int c = 0; c < bf.baseTable.getColumnCount(); c++) {
                    if (bf.baseTable.getValueAt(r, c).toString().toLowerCase().indexOf(s) >=
                            0)
                        bf.addSelection(r);
                }
            // Closes the dialog only after the whole table has been scanned.
            super.dispose();
        } else if (cmd == lc.get("cancel"))
            super.dispose();
    }

}
