package bingo.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

/** <code>NumberInDialog</code> represents a dialog asking for a number.
 *
 */
public class NumberInDialog extends JDialog implements ActionListener {

  /** The Ok button for the dialog. */
  private JButton ok = new JButton("Ok");

  /** JTextField for the number to prompt. */
  private JTextField label = new JTextField();
  /**
   * Kept so the anonymous key listener can reach this dialog and its canceled flag.
   */
  NumberInDialog nid;
  /**
   * Only Escape sets this; Enter and the Ok button both close without cancelling.
   */
  public boolean canceled = false;

  /** Constructs a <code>NumberInDialog</code> object.
    *
    * @param title Title of the <code>NumberInDialog</code>
    * @param number Number to display in dialog.
    */
  public NumberInDialog(String title, int number) {
    // Modal, so the caller's setVisible(true) blocks until the dialog is closed.
    super(BINGODesktop.getInstance(), title, true);

    setSize(240, 80);
    Container content = getContentPane();
    content.setLayout(new BorderLayout());

    nid = this;
    KeyAdapter keyAdapter = new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if(e.getKeyCode() == KeyEvent.VK_ENTER) nid.dispose();
        else
        if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
          nid.canceled = true;
          nid.dispose();
        }
      }
    };

    label.addKeyListener(keyAdapter);

    label.setText(String.valueOf(number));
    label.setFont(new Font("Serif", Font.BOLD, 15));
    label.setBackground(Color.white);
    label.setForeground(Color.red);

    content.add(label, BorderLayout.NORTH);
    content.add(ok, BorderLayout.SOUTH);

    ok.addActionListener(this);

    setLocationRelativeTo(BINGODesktop.getInstance());
  }

  /** Invoked when an action occurs. */
  public void actionPerformed(ActionEvent e) {

    String cmd = e.getActionCommand();

    if (cmd.equals("Ok")) super.dispose();
  }

  /** Returns the number given at input. */
  public int getNumber() {
    try {
      // Any text that does not parse as an int, including an empty field, yields 0, so 0 cannot be
      // told apart from bad input.
      return Integer.parseInt(label.getText());
    }
    catch (Exception e) {
      return 0;
    }
  }
}
