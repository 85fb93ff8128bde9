/*
 * Presents a modal dialog that shows an error message and lets the user pick a source for the SVM
 * model from a combo box. The constructor shows the message, preselects an entry from its text,
 * stops the given crawler and clears the session's parser dialog flag. Pressing Ok then runs
 * actionPerformed, which closes the dialog, loads a zipped model file into the session's root
 * node, or opens a database dialog.
 */
package bingo.util;

import bingo.crawler.URL_Crawler;
import bingo.db.ReadModelDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** <code>NoModelDialog</code> is a small dialog which lets the user choose the source for the SVM model. */
public class NoModelDialog extends JDialog implements ActionListener {

  /** Current session. */
  private SessionBuffer session = SessionBuffer.getInstance();

  /** The domains contained in the combo-box. */
  private Object[] domain_cb1 = { "Abbruch", "Lese IDF/Feature-Tabelle", "Lese SVM-Modell aus Datei", "Lese SVM-Modell aus DB"};

  /** JComboBox for model types. */
  private JComboBox cb1 = new JComboBox(domain_cb1);

  /** The Ok button for this dialog. */
  private JButton ok = new JButton("Ok");

  /** Label which contains the last error message. */
  private JTextField label = new JTextField();

  /** The parent frame. */
  private JFrame parentFrame;

  /** The last error message. */
  private String errorMsg;


  public NoModelDialog(JFrame parentFrame, String title, String errorMsg, URL_Crawler crawler) {
    super(parentFrame, title, true);
    this.parentFrame = parentFrame;
    this.errorMsg = errorMsg;

    setSize(400, 115);
    Container content = getContentPane();
    content.setLayout(new BorderLayout());

    cb1.setBackground(Color.white);

    label.setText(errorMsg);
    label.setFont(new Font("Serif", Font.BOLD, 15));
    label.setBackground(Color.white);
    label.setForeground(Color.red);
    label.setEditable(false);

    JPanel panel2 = new JPanel();
    panel2.setLayout(new FlowLayout());
    panel2.add(cb1);
    panel2.add(ok);

    content.add(label, BorderLayout.CENTER);
    content.add(panel2, BorderLayout.SOUTH);

    // The message picks the default: text containing SVM selects reading from a file (index 2),
    // otherwise text containing IDF selects index 1, and anything else selects the cancel entry;
    // SVM is tested first, so a message with both selects index 2. A null message throws here.
    if (errorMsg.indexOf("SVM") > -1) {
      cb1.setSelectedIndex(2);
    }
    else if (errorMsg.indexOf("IDF") > -1) {
      cb1.setSelectedIndex(1);
    }
    else {
      cb1.setSelectedIndex(0);
    }

    ok.addActionListener(this);
    setLocationRelativeTo(parentFrame);
    if(crawler != null) crawler.stop();
    session.bShowParserDialog = false;
  }

  /** Returns ActionEvents. */
  public void actionPerformed(ActionEvent e) {

    String cmd = e.getActionCommand();

    if (cmd.equals("Ok")) {
      if (cb1.getSelectedIndex() == 0) super.dispose();
      else
      if (cb1.getSelectedIndex() == 2) {
        try {
          FileDialog fileDialog = new FileDialog(parentFrame, "Modelldatei lesen", FileDialog.LOAD);
          fileDialog.setVisible(true);
          // Cancelling the file chooser returns without closing, so the user can pick again.
          if (fileDialog.getFile() == null) return;
          String sFileName = new StringBuffer().append(fileDialog.getDirectory()).append(fileDialog.getFile()).toString();

          BingoTreeNode node = (BingoTreeNode)FileInterface.readZippedObject(sFileName);

          // A failed read or a wrong object type ends in the catch below, which puts the exception
          // text into the red field and keeps the dialog open; only a successful load reaches
          // dispose.
          if (node == null) throw new NullPointerException("Keine g\u00FCltige Modelldatei!");
          node.restoreSerialization();
          session.setRootNode(node);
        }
        catch (Exception any) {
          errorMsg = any.toString().trim();
          label.setText(errorMsg);
          return;
        }
        super.dispose();
      }
      else
      if(cb1.getSelectedIndex() == 3) {
        new ReadModelDialog(parentFrame).setVisible(true);
        super.dispose();
      }
    }
  }
}
