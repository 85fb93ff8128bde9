/*
 * A modal dialog where the user starts model building and follows its log. Start launches this
 * dialog's run on a new thread, which creates an SVMModelBuilder, registers this dialog as its
 * listener and calls buildAllModels. The builder's callbacks arrive on that thread and append
 * lines to the text area and move the progress bar. finished and warning disable Close and enable
 * OK, while handleException swaps this dialog for an error dialog. When the build returns, run
 * wakes threads waiting on this dialog's monitor.
 */
package bingo.svmlight;

import bingo.language.LanguageConstants;
import bingo.util.BINGODesktop;
import bingo.util.BingoTreeNode;
import bingo.util.NoModelDialog;
import bingo.util.SessionBuffer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.tree.DefaultMutableTreeNode;

public class SVMModelFrame extends JDialog implements SVMModelListener, ActionListener, Runnable {

  private static LanguageConstants lc = LanguageConstants.getInstance();
  private SessionBuffer session = SessionBuffer.getInstance();
	private JTextArea output = new JTextArea("");
	private JScrollPane scrollPane = new JScrollPane(output);
	private JProgressBar pBar1 = new JProgressBar();
	private JComboBox cb = new JComboBox(NodeModel.types);
	private JButton starter = new JButton(lc.get("start"));
	private JButton ok 			= new JButton(lc.get("ok"));
	private JButton close		= new JButton(lc.get("close"));
	private JFrame parentFrame;
  private ModelBuilder modelBuilder = null;

	/**
	 * Size of BingoTreeNode.allClasses when the dialog was built, used as the progress bar's
	 * maximum; it stays 0 without a root or class table.
	 */
	private int max = 0;

  public SVMModelFrame(JFrame parentFrame) {
     super (parentFrame, lc.get("svmTitle"), true);
     this.parentFrame = parentFrame;
		 setSize(550, 400);
		 Container content = getContentPane();
		 content.setLayout( new BorderLayout());
		 output.setBackground(Color.gray);
		 output.setForeground(Color.white);
		 output.setEditable(false);
         
		 // OK is enabled only by finished or warning.
		 ok.setEnabled(false);
		 
		 cb.setBackground(Color.white);
		 cb.setSelectedIndex(0);

		 pBar1.setMinimum(0);
		 pBar1.setStringPainted(true);


		 JPanel panel1 = new JPanel();
		 panel1.setLayout( new BorderLayout());
		 panel1.add(cb, BorderLayout.WEST);
		 panel1.add(pBar1,BorderLayout.CENTER );
		 JPanel panel2 = new JPanel();
		 panel2.add(starter); panel2.add(ok);
		 panel2.add(close);

		 content.add( panel1, BorderLayout.NORTH );
		 content.add( scrollPane, BorderLayout.CENTER );
		 content.add( panel2, BorderLayout.SOUTH );

		 starter.addActionListener(this);
		 ok.addActionListener(this);
		 close.addActionListener(this);

		 setLocationRelativeTo(BINGODesktop.getInstance());

		 BingoTreeNode rootNode = SessionBuffer.getRootNode();
		 if (rootNode == null)
			 return;
		 HashMap allClasses = BingoTreeNode.allClasses;
		 if (allClasses == null)
			 return;
		 max = allClasses.size();
  }

  public void actionPerformed (ActionEvent e) {
    String cmd = e.getActionCommand();
    // Commands are compared with ==, so a match needs lc.get to return the same String object that
    // became the button's label, which is also its default action command.
    if (cmd == lc.get("start")) {
    	new Thread(this).start();
    	// Disabling Start keeps the dialog to one build.
    	starter.setEnabled(false);
    } else if (cmd == lc.get("ok")) {
    	// Disposing does not stop a build already running on the worker thread.
    	super.dispose();
    } else if (cmd == lc.get("close")) {
    	super.dispose();
    }
  }

  public void run() {

		// Without a root or class table, run returns before building and without notifying
		// waiters.
		BingoTreeNode rootNode = SessionBuffer.getRootNode();
		if (rootNode == null)
			return;
		HashMap allClasses = BingoTreeNode.allClasses;
		if (allClasses == null)
			return;
  	
		pBar1.setMinimum(0);
		pBar1.setMaximum(max);
    modelBuilder = new SVMModelBuilder();
    modelBuilder.registerListener(this);
    modelBuilder.buildAllModels();
    synchronized (this) {
      notifyAll();
    } 
  }

	/**
	 * value is the builder's running count of visited children; node is the parent whose children
	 * are being built.
	 */
	public void barChanged(int value, DefaultMutableTreeNode node) {
		pBar1.setValue(value);
		pBar1.setString(" "+lc.get("svmNode")+ ": "+ node);
	}

 	public void positiveSample(String sample, String comment) {
 		output.append("      +1 - "+sample + " ["+comment+"]\n");
 	}
 	public void negativeSample(String sample, String comment) {
 		output.append("      -1 - "+sample + " ["+comment+"]\n");
 	}

	public void nodeChanged(DefaultMutableTreeNode n) {
		output.append(lc.get("svmLookNode")+ ": <" +n.toString()+ "> \n");
	}
	
	public void finished(String comment) {
		close.setEnabled(false);
		ok.setEnabled(true);
		output.append(lc.get("svmFinish") +"\n");
	}

  /**
   * A warning enables OK and disables Close just as finished does, though building goes on.
   */
  public void warning(String comment) {
		close.setEnabled(false);
		ok.setEnabled(true);
    output.append(" - Warning: " +comment +"\n");
  }
  
  public void message(String comment) {
    output.append(" - "+ comment +"\n");
  }
  
	/**
	 * The builder carries on with the remaining nodes after this returns.
	 */
	public void handleException(Exception e) {
		setVisible(false);
		session.log(e);
		new NoModelDialog(parentFrame, lc.get("svmModelExc") +"!",
			e.toString(), null).setVisible(true);
		super.dispose();
	}

}
