/*
 * Modal search dialog over the desktop window that selects rows in the crawler frame's table.
 * Pressing Enter in the text field or clicking the search button lower-cases the typed text and
 * checks each cell of every row in the table for it. Each hit is passed to the frame's
 * addSelection, and then the dialog closes. Escape or the cancel button only close it.
 */
package bingo.crawler;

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

public class CrawlerSearchDialog extends JDialog implements ActionListener {
	private static LanguageConstants lc =
		LanguageConstants.getInstance();

	private JButton ok;
	private JButton cancel;
	/**
	 * Holds this dialog so the anonymous key listener below can dispose it.
	 */
	CrawlerSearchDialog dialog;

	JTextField text1;
	private JPanel panel1;

	public CrawlerSearchDialog() {
		super(BINGODesktop.getInstance(), lc.get("search"), true);

		this.ok=new JButton(lc.get("searchButton"));
		this.cancel=new JButton(lc.get("cancel"));
		this.text1=new JTextField(30);
		this.panel1= new JPanel();
		setSize(200,100);

		Container content=getContentPane();
		content.setLayout(new BorderLayout());


		dialog= this;

		KeyAdapter keyAdapter = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_ENTER) {
					CrawlerFrame cf=	CrawlerFrame.getInstance();
					// An empty field matches every cell, since indexOf("") is 0, so all rows get
					// selected.
					String s= text1.getText().toLowerCase();
					int c;
					for (int r=0; r < cf.crawlerTable.getRowCount(); r++) {
                        for (c=0; c < cf.crawlerTable.getColumnCount(); c++) {
                        	// A row with several matching cells is passed to addSelection once per
                        	// matching cell.
                        	if (cf.crawlerTable.getValueAt(r,c).toString().toLowerCase().indexOf(s) >= 0) 
                                    cf.addSelection(r);
                        }
                    }
					dialog.dispose();
				}else if(e.getKeyCode() == KeyEvent.VK_ESCAPE){
					dialog.dispose();
				}
			}
		};

		text1.addKeyListener(keyAdapter);
		this.panel1.setLayout(new FlowLayout());
		this.panel1.add(ok);
		this.panel1.add(cancel);
		content.add(this.text1,BorderLayout.CENTER);
		content.add(this.panel1,BorderLayout.SOUTH);
		this.ok.addActionListener(this);
		this.cancel.addActionListener(this);
		this.setLocationRelativeTo(BINGODesktop.getInstance());
	}

	public void actionPerformed(ActionEvent e) {
		String cmd= e.getActionCommand();

		// A JButton's action command defaults to its label, so the localized labels tell the two
		// buttons apart.
		if (cmd == lc.get("cancel")) {
			super.dispose();
			return;
		}
		if (cmd == lc.get("searchButton")) {
			CrawlerFrame cf=	CrawlerFrame.getInstance();
			String s= text1.getText().toLowerCase();
			int c;
			// Same scan as the Enter-key path, so any change to matching belongs in both places.
			for (int r=0; r < cf.crawlerTable.getRowCount(); r++) {
                for (c=0; c < cf.crawlerTable.getColumnCount(); c++) {
                	if (cf.crawlerTable.getValueAt(r,c).toString().toLowerCase().indexOf(s) >= 0) 
                            cf.addSelection(r);
                }
            }
			super.dispose();
		}
	}

}
