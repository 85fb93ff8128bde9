/*
 * Runs the topic tree's classify on each document in turn and logs each URL with its resulting
 * class string at level 3. Three things end the loop early. The cancel button and handleException
 * both set bBreak, which is checked before each document, and the session's bParserBreak is
 * checked after each one. The top bar only shows the current URL, while the bottom one shows the
 * share of documents done.
 */
package bingo.svmlight;

import bingo.crawler.Classifier;
import bingo.util.BINGODesktop;
import bingo.util.BingoDocument;
import bingo.util.NoModelDialog;
import bingo.util.SessionBuffer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Modal progress dialog that classifies documents one at a time with the session's topic tree.
 * The constructor builds the UI; run() starts in its own thread once the dialog is shown, does the
 * work and closes the dialog when done.
 */
public class ClassifierDialog extends JDialog implements SVMTreeListener, ActionListener, Runnable {

  private Classifier classifier;

  private SessionBuffer session = SessionBuffer.getInstance();
  private JButton cancel = new JButton("Abbruch");
  private JProgressBar pBar1 = new JProgressBar();
  private JProgressBar pBar2 = new JProgressBar();
  /**
   * Set by the cancel button or by handleException; run() reads it before each document.
   */
  private boolean bBreak = false;
  /**
   * Only its length is used: run() takes documents 0 to rows.length-1 from vURLs, so vURLs must
   * hold at least that many.
   */
  private int[] rows;
  private Vector vURLs;

  public ClassifierDialog(Vector vURLs, int[] rows) {
    super(BINGODesktop.getInstance(), "Klassifiziere Dokument", true);
    setSize(400, 115);
    this.vURLs = vURLs;
    this.rows = rows;
    Container content = getContentPane();
    content.setLayout(new BorderLayout());
    pBar1.setString(" URL ");
    pBar2.setString(" TOTAL ");
    pBar1.setMaximum(100);
    pBar1.setMinimum(0);
    pBar2.setMinimum(0);
    pBar1.setStringPainted(true);
    pBar2.setStringPainted(true);
    // The top bar stays full at 100; only its text changes, to the current URL.
    pBar1.setValue(100);
    JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    splitPane.setDividerSize(5);
    splitPane.setContinuousLayout(true);
    splitPane.setTopComponent(pBar1);
    splitPane.setBottomComponent(pBar2);
    splitPane.setDividerLocation(30);
    content.add(splitPane, BorderLayout.CENTER);
    content.add(cancel, BorderLayout.SOUTH);
    cancel.addActionListener(this);
    // the topic tree classifies, and reports its exceptions to this dialog
    classifier = SessionBuffer.getRootNode();
    classifier.registerListener(this);
    // The worker starts from windowOpened because setVisible(true) on this modal dialog blocks the
    // caller until the dialog is disposed.
    addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        new Thread(ClassifierDialog.this).start();
      }
    });
    setLocationRelativeTo(BINGODesktop.getInstance());
  }

  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();
    // A JButton's action command defaults to its label, so this matches the cancel button.
    if (cmd.equals("Abbruch")) {
      bBreak = true;
  		// Closing here does not stop a classify call in progress; the loop ends at its next bBreak
  		// check.
  		super.dispose();
    }
  }

  public void run() {
  	
  	// Resets the session flags so a break left from an earlier run does not stop this one, and so
  	// handleException shows its error dialog.
  	session.setShowParserDialog(true);
  	session.setParserBreak(false);
  	
    
    // The bar's value is the zero-based index, so with four documents in both arrays its text
    // reads 0, 25, 50 and finally 75 %.
    pBar2.setMaximum(vURLs.size());
  	for (int i=0; i<rows.length; i++) {
  		BingoDocument bd = (BingoDocument) vURLs.elementAt(i);
  		if (bBreak) 
        break;

			pBar1.setString(bd.getUrl());
			try {
				classifier.classify(bd);
        session.log("\n" + bd.getUrl(), 3);
        session.log("--> "+ bd.getClassString(), 3);
				Thread.sleep(60);
			} catch (Exception e) {
        // A failure on one document goes to handleException; unless that sets bBreak, the next
        // document is tried.
        handleException(e);
			}
      pBar2.setValue(i);
      // getPercentComplete gives a fraction from 0 to 1, which is multiplied by 100 and truncated
      // to an int.
      int w = new Double ((pBar2.getPercentComplete())*100).intValue();
      pBar2.setString(w + " % TOTAL ");
      if (session.bParserBreak)
        break;
  	}
		super.dispose();
  }
  /**
   * Of the listener methods only handleException does anything; these callbacks are ignored.
   */
  public void classified(double rank, DefaultMutableTreeNode node, String method){}
  public void notClassified(double rank, DefaultMutableTreeNode node, String comment){}
  public void nodeChanged(DefaultMutableTreeNode n){}
  public void finished(Vector svmRanks, DefaultMutableTreeNode root, String comment) {}
  
  public void handleException(Exception e) {
    String message = e.getMessage();
    // Exceptions whose message contains "Sparse" are dropped and the loop goes on.
    if (message != null && message.indexOf("Sparse") >= 0)
      return;
      
    // When the session does not ask for the parser dialog, other exceptions are dropped too and
    // classification continues.
    if (session.bShowParserDialog) {
      bBreak = true;
  		super.dispose();
  		new NoModelDialog(BINGODesktop.getInstance(), "Exception des SVM-Klassifikators:", e.toString().trim(), null).setVisible(true);
    }
  }

}
