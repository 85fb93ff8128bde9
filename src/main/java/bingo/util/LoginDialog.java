package bingo.util;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Modal login dialog asking for user, password, host and service (the database name).
 * The accounts stored in bingo/data/accounts.dat ("user;password;host;service" a line, as
 * schema.SchemaManagerMysql.storeDescriptor writes them) are offered in a combo box that fills
 * the fields. With the admin flag, the dialog also asks for the admin account that creates the
 * schema. The constructor shows the dialog and returns when it has been closed.
 */
public class LoginDialog extends JDialog implements ActionListener {

    private JComboBox accountBox;
    private Account[] accounts;

    private JTextField userField = new JTextField(15);
    private JPasswordField passwordField = new JPasswordField(15);
    private JTextField hostField = new JTextField("localhost", 15);
    private JTextField sidField = new JTextField(15);
    private JTextField adminUserField = new JTextField("root", 15);
    private JPasswordField adminPasswordField = new JPasswordField(15);

    private JButton okButton = new JButton("OK");
    private JButton cancelButton = new JButton("Cancel");

    /**
     * Set only by the OK button (or Enter in a field); closing the window or Cancel leave it false.
     */
    private boolean ok = false;

    /**
     * Login dialog for the database user only.
     */
    public LoginDialog() {
        this(false);
    }

    /**
     * @param admin if true, the dialog also asks for the admin user and password
     */
    public LoginDialog(boolean admin) {
        // No owner frame. Modal, so setVisible at the end blocks.
        super((Frame) null, "Database Login", true);
        // Closing the window disposes it without touching ok, so isOK() stays false.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // The order is that of Account.compareTo in the TreeSet, and accounts[0] is the first in
        // that order.
        accounts = (Account[]) readAccounts(accountFile()).toArray(new Account[0]);
        String[] names = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            // names[i] belongs to accounts[i]; actionPerformed relies on the same index. Example:
            // "bingo@localhost/bingodb".
            names[i] = accounts[i].user + "@" + accounts[i].host + "/" + accounts[i].nsid;
        }
        accountBox = new JComboBox(names);
        accountBox.addActionListener(this);

        JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // The combo box is only shown when there are stored accounts.
        if (accounts.length > 0) {
            fields.add(new JLabel("Stored account:"));
            fields.add(accountBox);
        }
        fields.add(new JLabel("User:"));
        fields.add(userField);
        fields.add(new JLabel("Password:"));
        fields.add(passwordField);
        fields.add(new JLabel("Host:"));
        fields.add(hostField);
        fields.add(new JLabel("Service:"));
        fields.add(sidField);
        // The admin fields always exist. Without the flag, getAdminUser() still returns the
        // default "root".
        if (admin) {
            fields.add(new JLabel("Admin user:"));
            fields.add(adminUserField);
            fields.add(new JLabel("Admin password:"));
            fields.add(adminPasswordField);
        }

        // Enter in any field confirms like the OK button.
        userField.addActionListener(this);
        passwordField.addActionListener(this);
        hostField.addActionListener(this);
        sidField.addActionListener(this);
        adminUserField.addActionListener(this);
        adminPasswordField.addActionListener(this);

        JPanel buttons = new JPanel();
        buttons.add(okButton);
        buttons.add(cancelButton);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(okButton);

        if (accounts.length > 0) {
            // Filled by hand, because the combo box's first selection fires no action event.
            fillFields(accounts[0]);
        }
        pack();
        setLocationRelativeTo(null);
        // Modal: blocks until the dialog is disposed.
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == accountBox) {
            int i = accountBox.getSelectedIndex();
            // The index is -1 when nothing is selected.
            if (i >= 0) fillFields(accounts[i]);
        } else if (source == cancelButton) {
            ok = false;
            dispose();
        } else {
            ok = true;
            dispose();
        }
    }

    private void fillFields(Account account) {
        userField.setText(account.user);
        passwordField.setText(account.pass);
        hostField.setText(account.host);
        sidField.setText(account.nsid);
    }

    /**
     * The file that SchemaManagerMysql.storeDescriptor writes: user.dir/bingo/data/accounts.dat.
     */
    static File accountFile() {
        String s = System.getProperty("file.separator");
        // Relative to the working directory, so starting the program elsewhere finds a different
        // file or none.
        return new File(System.getProperty("user.dir") + s + "bingo" + s + "data" + s + "accounts.dat");
    }

    /**
     * Reads "user;password;host;service" lines. Lines with fewer than four fields are skipped; of
     * lines with the same user, host and service the last one wins. A missing or unreadable file
     * gives an empty set.
     */
    static TreeSet readAccounts(File file) {
        TreeSet result = new TreeSet();
        if (!file.exists()) return result;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // The limit -1 keeps trailing empty fields: "u;;h;" gives four fields with an
                // empty password and service. Fields after the fourth are ignored.
                String[] parts = line.trim().split(";", -1);
                if (parts.length < 4) continue;
                Account account = new Account();
                account.user = parts[0];
                account.pass = parts[1];
                account.host = parts[2];
                account.nsid = parts[3];
                // Account.compareTo ignores the password, so this replaces an older entry.
                result.remove(account);
                result.add(account);
            }
            reader.close();
        } catch (Exception e) {
            // On a read error the accounts read so far are still returned.
            e.printStackTrace();
        }
        return result;
    }

    public boolean isOK() {
        return ok;
    }

    public String getUser() {
        return userField.getText();
    }

    public String getPassword() {
        // Returned as a String, so the password stays in memory until collected.
        return new String(passwordField.getPassword());
    }

    public String getHost() {
        return hostField.getText();
    }

    public String getSID() {
        return sidField.getText();
    }

    public String getAdminUser() {
        return adminUserField.getText();
    }

    public String getAdminPassword() {
        return new String(adminPasswordField.getPassword());
    }
}
