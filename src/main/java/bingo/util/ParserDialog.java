package bingo.util;

import bingo.base.FeatureDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** <code>ParserDialog</code> shows a dialog which informs the user about pages
  * which were skipped by the parser or the preprocessor.
  *
  */
public class ParserDialog extends JDialog implements ActionListener {

  /** SessionBuffer object. */
  private SessionBuffer session = SessionBuffer.getInstance();

  /** Ok button for this dialog. */
  private JButton ok = new JButton("OK");

  /** Ok all button for this dialog. */
  private JButton ok_all = new JButton("OK (alle)");

  /** Cancel button for this dialog. */
  private JButton cancel = new JButton("Abbruch");

  /** First Label which holds the URL data. */
  private JTextField label1 = new JTextField();

  /** Second Label which holds the error description. */
  private JTextField label2 = new JTextField();

  /** Panel for the buttons. */
  private JPanel panel1 = new JPanel();

  /** Constructs a <code>ParserDialog</code> object.
    * @param parentFrame Parent.
    * @param title Title of the dialog.
    * @param modal Modal or not?
    * @param sURL URL of the page which the caused the error.
    * @param errorMsg Error description.
    */
  public ParserDialog(JDialog parentFrame, String title, boolean modal, String sURL, String errorMsg) {
    // Both constructors share buildUp; only the parent type differs.
    super(parentFrame, title, modal);

    buildUp(sURL, errorMsg);
    setLocationRelativeTo(parentFrame);
  }

  /** Constructs a <code>ParserDialog</code> object.
    * @param parentFrame Parent.
    * @param title Title of the dialog.
    * @param modal Modal or not?
    * @param sURL URL of the page which the caused the error.
    * @param errorMsg Error description.
    */
  public ParserDialog(JFrame parentFrame, String title, boolean modal, String sURL, String errorMsg) {
    super(parentFrame, title, modal);

    buildUp(sURL, errorMsg);
    setLocationRelativeTo(parentFrame);
  }

  /** Builds up the dialog in the Swing's GUI. */
  private void buildUp(String sURL, String errorMsg) {
    setSize(450, 130);
    Container content = getContentPane();
    content.setLayout(new BorderLayout());

    label1.setText(sURL);
    label1.setFont(new Font("Serif", Font.ITALIC, 15));
    label1.setBackground(Color.white);
    label1.setForeground(Color.black);
    label1.setEditable(false);

    label2.setText(errorMsg);
    label2.setFont(new Font("Serif", Font.BOLD, 15));
    label2.setBackground(Color.white);
    label2.setForeground(Color.red);
    label2.setEditable(false);

    panel1.setLayout(new FlowLayout());
    panel1.add(ok);
    panel1.add(ok_all);
    panel1.add(cancel);

    content.add(label1, BorderLayout.NORTH);
    content.add(label2, BorderLayout.CENTER);
    content.add(panel1, BorderLayout.SOUTH);

    ok.addActionListener(this);
    ok_all.addActionListener(this);
    cancel.addActionListener(this);
  }

  /** Returns ActionEvents. */
  public void actionPerformed(ActionEvent e) {

    String cmd = e.getActionCommand();

    // The commands compare against the button labels, so renaming a button breaks its branch.
    if(cmd.equals("OK")) {
      super.dispose();
    }
    else
    if(cmd.equals("OK (alle)")) { //suppressing all following error dialogs
      // Turns off later parser dialogs and closes those already open before this one goes.
      session.setShowParserDialog(false);
      FeatureDialog.closeDialogs();
      super.dispose();
    }
    else
    if(cmd.equals("Abbruch")) { //stopping the parser
      // Only sets the break flag; the parser has to check it to actually stop.
      session.setParserBreak(true);
      super.dispose();
    }
  }
}
