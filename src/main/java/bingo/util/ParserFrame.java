/*
 * Shows an internal desktop window with three stacked text areas describing one crawled document:
 * a summary of its fields and its URL record, its title and preview, and the first stems of its
 * parsed text. The constructor registers the window on the desktop, builds the split panes and
 * then starts a thread whose run method calls displayURL once to fill all three areas. The OK
 * button disposes the window and the browser button opens the document's address in an external
 * browser.
 */
package bingo.util;

import bingo.crawler.frontier.url2resolve;
import bingo.crawler.handler.parser.TextItem;
import bingo.language.LanguageConstants;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/** <code>ParserFrame</code> offers an internal simple SourceView for BingoDocuments. */
public class ParserFrame extends JInternalFrame implements ActionListener, Runnable {

  /** SessionBuffer Instance. */
  private static SessionBuffer session = SessionBuffer.getInstance();

  /** Current language constants. */
  private static LanguageConstants lc = LanguageConstants.getInstance();

  /** BingoDocument to display. */
  private BingoDocument bd;

  /** JScrollPane for the text component. */
  private JScrollPane parserPane;

  /** JScrollPane for the text component. */
  private JScrollPane previewPane;

  /** JScrollPane for the text component. */
  private JScrollPane sysinfoPane;

  /** Ok button for this dialog. */
  private JButton ok = new JButton("OK");

  /** browser button for this dialog. */
  private JButton browser = new JButton(lc.get("browserButton"));

  /** Text area in the parser frame. */
  private JTextArea parserTextArea = new JTextArea();

  /** Text area in the preview frame. */
  private JTextArea previewTextArea = new JTextArea();

  /** Text area with URL statistics. */
  private JTextArea sysinfoTextArea = new JTextArea();

  /** Label 1. */
  private JLabel label1 = new JLabel(" Preview ");

  /** Label 2. */
  private JLabel label2 = new JLabel(" Parser Ansicht ");

  /** Label 3. */
  private JLabel label3 = new JLabel(" Sysinfo ");


  /** Constructs a ParserFrame object for the given BingoDocument. */
  public ParserFrame(BingoDocument bd) {
    super("Quellansicht", true, true, true, true);
    this.bd = bd;
    // The window is added to the desktop and made visible before its content is laid out; the text
    // areas stay empty until the thread started at the end of the constructor fills them.
    BINGODesktop.getInstance().add(this);

    this.setTitle("BingoDocument: " + bd.getUrl());
    this.setSize(700, 600);
    this.setVisible(true);
    Container content = getContentPane();
    content.setLayout(new BorderLayout());

    parserTextArea.setEditable(false);
    parserTextArea.setLineWrap(true);

    previewTextArea.setEditable(false);
    previewTextArea.setLineWrap(true);

    sysinfoTextArea.setEditable(false);
    sysinfoTextArea.setLineWrap(true);

    parserPane = new JScrollPane(parserTextArea);
    previewPane = new JScrollPane(previewTextArea);
    sysinfoPane = new JScrollPane(sysinfoTextArea);

    // The outer split puts the summary on top and the inner split below it; the inner split holds
    // the preview above the parser view, with dividers at 260 and 200 pixels from the top.
    JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    JSplitPane megasplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    splitPane.setDividerSize(2);
    splitPane.setContinuousLayout(true);
    splitPane.setTopComponent(previewPane);
    splitPane.setBottomComponent(parserPane);
    splitPane.setDividerLocation(200);
    megasplitPane.setDividerSize(4);
    megasplitPane.setContinuousLayout(true);
    megasplitPane.setDividerLocation(260);

    label1.setFont(new Font("Serif", Font.ITALIC, 18));
    label2.setFont(new Font("Serif", Font.ITALIC, 18));

    megasplitPane.setTopComponent(sysinfoPane);
    megasplitPane.setBottomComponent(splitPane); 

    content.add(megasplitPane, BorderLayout.CENTER);
    content.add(ok, BorderLayout.SOUTH);
    content.add(browser, BorderLayout.NORTH);
    this.setContentPane(content);

    ok.addActionListener(this);
    browser.addActionListener(this);
    // The summary is built on a new thread after the layout is complete, so the constructor
    // returns without waiting for it; errors there are only logged.
    new Thread(this).start();
  }

  /** Executes the thread. */
  public void run() {
    // The areas are filled once; the summary is not refreshed if the document changes later.
    displayURL(bd);
  }
  
  /** Calculates the relevant data and displays it. */
  private void displayURL(BingoDocument b) {
    // Any exception while reading the document is logged through the session, and areas not yet
    // set keep their earlier text.
    try {
      // A null document leaves all three areas empty.
      if (b == null) return;
      url2resolve u = b.getUrl2r();
      StringBuffer tempBuffer = new StringBuffer(1000); //sysinfoTextArea buffer

      tempBuffer.append("BingoDocument summary: \n\n");

      tempBuffer.append("URL: ");
      // The address comes from the URL record when it and its URL exist, else from the document's
      // own address, else the word unknown.
      if ((u == null) || (u.getURL() == null)) {
        if (b.getUrl() != null) tempBuffer.append(b.getUrl());
        else tempBuffer.append("unknown");
      }
      else tempBuffer.append(u.getURL().toString());
      tempBuffer.append("\n");

      tempBuffer.append("ID: ");
      tempBuffer.append(b.getId());
      tempBuffer.append(",  ");

      tempBuffer.append("Parent ID: ");
      tempBuffer.append(b.getParentID());
      tempBuffer.append(",  ");

      tempBuffer.append("Response code: ");
      tempBuffer.append(b.getResponseCode());
      tempBuffer.append(",  ");

      tempBuffer.append("Depth: ");
      tempBuffer.append(b.getDepth());
      tempBuffer.append(",  ");

      tempBuffer.append("Lastmod: ");
      // The last-modified value is read as milliseconds, as Date expects, and printed in the
      // format of Date.toString.
      tempBuffer.append(new Date(b.getLastModified()).toString());
      tempBuffer.append("\n");

      tempBuffer.append("BingoTreeNode: ");
      // Each optional part is null-checked and printed as NULL, none or unknown, so missing parts
      // don't stop the summary.
      if (b.getNode() == null) tempBuffer.append("NULL");
      else tempBuffer.append(b.getNode().label);
      tempBuffer.append(",  ");

      tempBuffer.append("Class distance: ");
      tempBuffer.append(b.getClassDistance());
      tempBuffer.append(",  ");
      tempBuffer.append("\n");

      tempBuffer.append("Terms: ");
      if (b.getText() != null) tempBuffer.append(b.getText().size());
      else tempBuffer.append("none");
      tempBuffer.append(",  ");

      tempBuffer.append("Features: ");
      if (b.getFeatureVector() != null) tempBuffer.append(b.getFeatureVector().size());
      else tempBuffer.append("none");
      tempBuffer.append(",  ");

      tempBuffer.append("Links: ");
      if (b.getLinks() != null) tempBuffer.append(b.getLinks().size());
      else tempBuffer.append("none");
      tempBuffer.append("\n");

      tempBuffer.append("SVM: ");
      if (b.getSvmRank() != null) tempBuffer.append(b.getSvmRank().doubleValue());
      else tempBuffer.append("unknown");
      tempBuffer.append("\n");

      tempBuffer.append("Status: ");
      tempBuffer.append(b.getStatus());
      tempBuffer.append("\n");

      tempBuffer.append("Content Type: ");
      if (b.getContentType() == null) tempBuffer.append("unknown");
      else tempBuffer.append(b.getContentType());
      tempBuffer.append(",  ");

      tempBuffer.append("Encoding: ");
      if (b.getContentEncoding() == null) tempBuffer.append("unknown");
      else tempBuffer.append(b.getContentEncoding());
      tempBuffer.append(",  ");

      tempBuffer.append("Content length: ");
      tempBuffer.append(b.getContentLength());
      tempBuffer.append(",  ");

      tempBuffer.append("Bulk size: ");
      tempBuffer.append(b.getBulkSize());
      tempBuffer.append("\n");

      tempBuffer.append("Signatures: \n");
      tempBuffer.append("MD5 of URL: ");
      tempBuffer.append(b.getId());
      tempBuffer.append("\n");

      tempBuffer.append("MD5 of Content: ");
      tempBuffer.append(b.getMD5());
      tempBuffer.append("\n\n");

      tempBuffer.append("Url2Resolve summary: \n\n");

      // Without a URL record the second section reduces to one line; otherwise it lists validity
      // as the inverse of isBad, then IP, host, port and priority.
      if (u == null) tempBuffer.append(" - is NULL \n");
      else {
        tempBuffer.append("Valid: ");
        tempBuffer.append(!u.isBad());
        tempBuffer.append("\n");

        tempBuffer.append("IP: ");
        if (u.IP != null) {
          tempBuffer.append(u.IP.toString());
        }
        else tempBuffer.append("unknown");
        tempBuffer.append(",   ");

        tempBuffer.append("Host: ");
        if (u.getHost() != null) {
          tempBuffer.append(u.getHost().toString());
        }
        else tempBuffer.append("unknown");
        tempBuffer.append(",   ");

        tempBuffer.append("Port: ");
        tempBuffer.append(u.getPort());
        tempBuffer.append("\n");

        tempBuffer.append("Prio: ");
        tempBuffer.append(u.getPrio());
        tempBuffer.append("\n");
      }

      u = null;

      sysinfoTextArea.setText(tempBuffer.toString());
      tempBuffer = null;

      // The title is printed only together with a preview; a document without a preview shows just
      // No preview.
      if(b.getPreview() != null) {
        StringBuffer sb = new StringBuffer(500);
        sb.append("Title:\n\n");
        sb.append(b.getTitle());
        sb.append("\n\nPreview:\n\n");
        sb.append(b.getPreview());
        previewTextArea.setText(sb.toString());
        sb = null;
      }
      else previewTextArea.setText("No preview");

      // The parser view needs a non-empty text list; a null or empty one shows No Features.
      if (b.getText() != null && b.getText().size() > 0) { 
        StringBuffer buffi = new StringBuffer(500);

        Iterator it = b.getText().iterator();

        // The length check runs before each append, so the text can pass 500 characters by one
        // stem plus its separator: at 498 characters a stem of seven letters brings it to 508 and
        // the loop ends.
        while (it.hasNext() && buffi.length() <= 500) {
          TextItem ti = (TextItem)it.next();

          buffi.append(ti.stem);
          buffi.append(" - ");
        }

        it = null;
        parserTextArea.setText(buffi.toString());
        buffi = null;
      }
      else parserTextArea.setText("No Features");

    }
    catch (Exception e) { session.log(e); }
  }

  /** Returns ActionEvents. */
  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();

    if (cmd.equals("OK")) {
      dispose();
    }
    else
    if(cmd == (lc.get("browserButton")) && bd != null) {
      String target = null;
      if(bd.getUrl2r() != null && bd.getUrl2r().getURL() != null)
        target = bd.getUrl2r().getURL().toString();
      else target = "http://" + bd.getUrl();

      if(target != null) {
        try {
          // Failures of the browser launch are logged and leave the window open.
          BrowserLauncher.openURL(target);
        }
        catch(Exception ble) { session.log(ble); }
      }
      target = null;
    }
  }
}
