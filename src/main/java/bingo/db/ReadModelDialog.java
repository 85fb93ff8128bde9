/*
 * Modal dialog that lists the stored classifier models, newest first, and lets the user load,
 * delete, or dismiss them. readTable fills the table from the Classifier table, but only at
 * construction when a database connection is configured, and again after every delete. Loading
 * passes the selected row's ID to DBInterface.pullModel, which installs the model in the session,
 * then closes the interface and the dialog. The queries here open their own connection from
 * SessionBuffer.getDBConnection and close it when done.
 */
package bingo.db;

import bingo.language.LanguageConstants;
import bingo.svmlight.NodeModel;
import bingo.util.SessionBuffer;
import bingo.util.URLClassTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ReadModelDialog extends JDialog implements ActionListener {

    private static LanguageConstants lc = LanguageConstants.getInstance();
    private SessionBuffer session = SessionBuffer.getInstance();
    private JButton ok = new JButton(lc.get("load"));
    private JButton remove = new JButton(lc.get("delButton"));
    private JButton cancel = new JButton(lc.get("cancel"));
    private URLClassTableModel tableModel;
    private final JTable table;

    public ReadModelDialog(JFrame parentFrame) {
        super(parentFrame, lc.get("rmTitle"), true);
        setSize(400, 280);
        Container content = getContentPane();

        // Header order matches the row arrays built in readTable: ID, time, type name, step.
        String[] columnNames =
                {
                    "ID",
                    lc.get("rmCol_1"),
                    lc.get("rmCol_2"),
                    lc.get("rmCol_3")
                };

        // Cells are read-only, so the ID text in column 0 stays as loaded for later parsing.
        tableModel = new URLClassTableModel() {

            @Override
            public boolean isCellEditable(int x, int y) {
                return false;
            }
        };
        tableModel.setColumnNames(columnNames);
        table = new JTable(tableModel);
        table.setPreferredScrollableViewportSize(new Dimension(400, 240));
        // Column 2 holds the type name.
        table.getColumnModel().getColumn(2).setPreferredWidth(30);
        table.setBackground(Color.gray);
        table.setForeground(Color.white);

        JScrollPane scrollpane = new JScrollPane(table);

        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout());
        panel.add(ok);
        panel.add(remove);
        panel.add(cancel);

        content.add(scrollpane, BorderLayout.CENTER);
        content.add(panel, BorderLayout.SOUTH);
        ok.addActionListener(this);
        remove.addActionListener(this);
        cancel.addActionListener(this);
        setLocationRelativeTo(parentFrame);
        // Without a configured database connection the table stays empty.
        if (SessionBuffer.dbConnect) {
            readTable();
        }
    }

    /**
     * Each button is recognised by its action command. Any exception from loading or deleting is
     * logged, and the dialog stays open.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        //load pressed
        try {
            if (cmd == lc.get("load")) {
                DBInterface dbinterface = DBInterface.getInstance();
                dbinterface.pullModel(Integer.parseInt((String) table.getValueAt(table.getSelectedRow(), 0)));
                // The interface is closed right after the pull, since the model now lives in the
                // session.
                dbinterface.close();
                dbinterface = null;
                super.dispose();
            }
                        //delete pressed
            if (cmd == lc.get("delButton")) {
                removeModels();

            } //Cancel pressed
            else if (cmd == lc.get("cancel")) {
                super.dispose();
            }
        } catch (Exception ex) {
            SessionBuffer.log(ex);
        }
    }

    /**
     * Clears the table, then reloads every model row ordered by descending ID and selects the
     * first row, the newest model, when one exists.
     */
    private void readTable() {
        tableModel.removeAllRows();
        try {
            Connection conn =
                    SessionBuffer.getDBConnection();
            Object timestamp = null;
            Statement stmt =
                    conn.createStatement();
            ResultSet rset =
                    stmt.executeQuery("select id, timestamp, step, type from "
                    + "Classifier order by id desc");
            while (rset.next()) {
                // Timestamp holds milliseconds since the epoch.
                Date d = new Date(rset.getLong("timestamp"));
                timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(d);
                Object[] row = {String.valueOf(rset.getInt(1)),
                    timestamp, NodeModel.types[rset.getInt("type")],
                    rset.getString("step")};
                tableModel.addRow(row);
            }
            rset.close();
            stmt.close();
            if (tableModel.getRowCount() > 0) {
                table.addRowSelectionInterval(0, 0);
            }
            conn.close();
        } catch (Exception e) {
            SessionBuffer.log(e);
        }
    }

    /**
     * Deletes each selected model by the ID text in column 0. For Oracle the ID is bound as a
     * string; for every other database it is parsed to an int. The table is reloaded afterwards,
     * even when a delete failed.
     */
    private void removeModels() {
        try {
            Connection conn =
                    SessionBuffer.getDBConnection();

            int rows[] = table.getSelectedRows();

            PreparedStatement pstmt;
            for (int i = 0; i < rows.length; i++) {
                if (SessionBuffer.dbType.equals("oracle")) {
                    pstmt = conn.prepareStatement("DELETE FROM CLASSIFIER WHERE id=?");
                    String temp = (String) table.getValueAt(rows[i], 0);
                    pstmt.setString(1, temp);
                } else {
                    pstmt = conn.prepareStatement("DELETE FROM CLASSIFIER WHERE id=?");
                    pstmt.setInt(1, Integer.parseInt((String) table.getValueAt(rows[i], 0)));
                }
                pstmt.execute();
                pstmt.close();
            }
            // One commit for all deletes.
            conn.commit();
            conn.close();
        } catch (Exception e) {
            SessionBuffer.log(e);
        }
        readTable();
    }
}
