/*
 * Opens one window that draws the crawler's link graph in a tab, with a legend of four link-state
 * icons below it and menus to close the window or open the icon settings. getInstance builds the
 * frame on its first call, and the constructor shows it at once. connect empties the graph and
 * registers it with a URL_Crawler as both crawl listener and link listener, so crawl events feed
 * the drawing. Closing through the menu empties the graph and disposes the frame.
 */
package bingo.crawler;

import bingo.language.LanguageConstants;
import bingo.util.BINGODesktop;
import bingo.util.SessionBuffer;

import graph.WebGraph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * bingo.crawler.Visualization
 * shows the graph of acquired linkage between webpages.
*/
public class Visualization extends JFrame 
	implements ActionListener
{
	private static LanguageConstants lc = LanguageConstants.getInstance();
	private SessionBuffer session		= SessionBuffer.getInstance();
	
	private JMenuBar JMenues;
	public  WebGraph graph;
	
	// dialog for the icon settings
	private IconDialog iconDialog;

	/**
	 * Bold serif font shared by the four legend labels.
	 */
	private Font ff = new Font("Serif",Font.BOLD, 16);
	
	protected Visualization()
	{	super();

		Container content = getContentPane();
		
		setTitle(lc.get("vTitle"));
		setSize(session.defaultFrameWidth, session.defaultFrameHeight);
		
		JTabbedPane container = new JTabbedPane();
		container.setBackground(Color.white);
		
		// The graph goes into the tab and also receives crawler events once connect is called.
		graph = new WebGraph();
		graph.setRestLength(50.0);
		graph.setDownloadedIcon(WebGraph.defaultPageIcon);
		graph.setAutomaticLayout(true);
		graph.setDefaultFilter(0);
		graph.setDefaultRendering(0);
		graph.setBackground(Color.white);
		graph.setEdgeColor(Color.red);
		
		// The icon dialog is fetched and refreshed before the legend below reads the graph's icon
		// fields; the local reference is then dropped.
		IconDialog id = IconDialog.getInstance(this);
		id.refreshIcons();
		id = null;
		
		// legend: one label per link state
		JLabel label1 = new JLabel(LinkEvent.eventName[LinkEvent.QUEUED], new ImageIcon(graph.linkIcon), JLabel.LEFT);
		JLabel label2 = new JLabel(LinkEvent.eventName[LinkEvent.RETRIEVING], new ImageIcon(graph.retrievingIcon),JLabel.LEFT);
		JLabel label3 = new JLabel(LinkEvent.eventName[LinkEvent.DOWNLOADED], new ImageIcon(graph.pageIcon),JLabel.LEFT);
		JLabel label4 = new JLabel(LinkEvent.eventName[LinkEvent.ERROR], new ImageIcon(graph.errorIcon),JLabel.LEFT);
		
		label1.setFont(ff);
		label2.setFont(ff);
		label3.setFont(ff);
		label4.setFont(ff);
		
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout());
		
		panel.add(label1);		
		panel.add(label2);		
		panel.add(label3);		
		panel.add(label4);		
		
		container.addTab(lc.get("vGraph"), graph);
		
		content.add(container, BorderLayout.CENTER);
		content.add(panel, BorderLayout.SOUTH);
		
		JMenues = new JMenuBar();
		setJMenuBar(JMenues);
		
		JMenu mFile     = new JMenu(lc.get("vVisual"));
		JMenues.add(mFile);
		JMenuItem miClose = addMenuItem(mFile, lc.get("close"));

		
		JMenu mEdit = new JMenu(lc.get("vSettings"));
		JMenues.add(mEdit);

		JMenuItem miIcons = addMenuItem(mEdit, lc.get("vSettingsIconDialog"));
		mEdit.add(miIcons);
		miIcons.addActionListener(this);
				
		miClose.addActionListener(this);
		
		// Positions the frame relative to the shared desktop instance before showing it.
		setLocationRelativeTo(BINGODesktop.getInstance());
		setVisible(true);
	}


	private JMenuItem addMenuItem(JMenu target, String text)
	{	JMenuItem mi = new JMenuItem(text);
		target.add(mi);
		return mi;
	}

	/**
	 * Dispatches on the action command, which for these items is their label text, built from the
	 * same lc.get keys as the comparisons.
	 */
	public void actionPerformed(ActionEvent e)
	{	String cmd = e.getActionCommand();
		// Any exception from closing or from opening the dialog is swallowed, so a failed click
		// leaves the frame as it was.
		try
		{	if (cmd == lc.get("close"))			// Button Close
			{	disconnect();
				super.dispose();
			}
			else if (cmd == lc.get("vSettingsIconDialog"))
			{	// show icons
				iconDialog = IconDialog.getInstance(this);
				iconDialog.setVisible(true);
			}			
		}
		catch (Exception any)
		{	// ignore 
		}
	}
	
	/**
	 * Clearing first means a newly connected crawler starts on an empty drawing.
	 */
	public void connect(URL_Crawler crawler)
	{	graph.clear();
		
		// get HTTP and other information from
		crawler.addCrawlListener(graph);
		
		// ... and draw
		crawler.addLinkListener(graph);
	}
	
	public void disconnect()
	{	graph.clear();
	}
	
	/**
	 * Created lazily on the first getInstance call; later calls return this same frame, including
	 * after close has disposed it.
	 */
	private static Visualization vis = null;
	public static Visualization getInstance()
	{	if (vis == null) vis = new Visualization();
		return vis;
	}
}
