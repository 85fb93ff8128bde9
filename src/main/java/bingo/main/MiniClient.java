package bingo.main;

import bingo.util.SessionBuffer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

/**
 * Small SQL client on the open database connection (SessionBuffer.dbConnection): the user types
 * a statement, a query shows its rows in the table, any other statement shows its update count.
 * Errors are shown in the status line. Nothing is committed unless the user sends COMMIT.
 */
public class MiniClient extends JFrame implements ActionListener {

    private static MiniClient miniClient = null;

    private JTextArea sqlArea = new JTextArea(5, 60);
    private DefaultTableModel tableModel = new DefaultTableModel();
    private JTable table = new JTable(tableModel);
    private JLabel status = new JLabel(" ");
    private JButton executeButton = new JButton("Execute");

    protected MiniClient() {
        super("SQL Client");
        // The single instance is hidden, not destroyed, so the last statement stays.
        setDefaultCloseOperation(HIDE_ON_CLOSE);

        JPanel top = new JPanel(new BorderLayout());
        top.add(new JScrollPane(sqlArea), BorderLayout.CENTER);
        top.add(executeButton, BorderLayout.EAST);
        executeButton.addActionListener(this);

        sqlArea.setLineWrap(true);
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, new JScrollPane(table));
        split.setDividerLocation(110);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(split, BorderLayout.CENTER);
        getContentPane().add(status, BorderLayout.SOUTH);
        setSize(700, 450);
        setLocationRelativeTo(null);
    }

    public static synchronized MiniClient getInstance() {
        if (miniClient == null) miniClient = new MiniClient();
        return miniClient;
    }

    public void actionPerformed(ActionEvent e) {
        status.setText(execute(SessionBuffer.dbConnection, sqlArea.getText(), tableModel));
    }

    /**
     * Runs one statement on the connection. A result set replaces the columns and rows of the
     * model; otherwise the model is cleared. Returns the text for the status line: the number of
     * rows, the update count or the error message. A trailing ";" is dropped.
     */
    static String execute(Connection conn, String sql, DefaultTableModel model) {
        sql = sql.trim();
        // Only one ";" is dropped: "SELECT 1;;" still ends in ";".
        if (sql.endsWith(";")) sql = sql.substring(0, sql.length() - 1);
        // The table is cleared first, so an error or an update leaves it empty instead of showing
        // the previous result.
        model.setDataVector(new Vector(), new Vector());
        if (conn == null) return "No database connection";
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            // false means the statement gave an update count or no result, not rows.
            if (!stmt.execute(sql)) {
                return stmt.getUpdateCount() + " row(s) affected";
            }
            ResultSet rset = stmt.getResultSet();
            ResultSetMetaData meta = rset.getMetaData();
            int columns = meta.getColumnCount();
            Vector names = new Vector();
            // JDBC columns count from 1; the label shows a column alias where one is given.
            for (int i = 1; i <= columns; i++) names.add(meta.getColumnLabel(i));
            Vector rows = new Vector();
            while (rset.next()) {
                Vector row = new Vector();
                for (int i = 1; i <= columns; i++) row.add(rset.getObject(i));
                rows.add(row);
            }
            rset.close();
            // The model is filled only after all rows are read; an exception on the way leaves the
            // table empty.
            model.setDataVector(rows, names);
            return rows.size() + " row(s)";
        } catch (Exception e) {
            // A message-less exception shows as "Error: null".
            return "Error: " + e.getMessage();
        } finally {
            try {
                // Closing the statement also closes its result set; errors here are ignored so the
                // status text stays.
                if (stmt != null) stmt.close();
            } catch (Exception e) {}
        }
    }
}
