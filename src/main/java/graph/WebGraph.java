package graph;

import bingo.crawler.CrawlEvent;
import bingo.crawler.CrawlListener;
import bingo.crawler.LinkEvent;
import bingo.crawler.LinkListener;
import bingo.util.BingoDocument;
import bingo.util.BingoTreeNode;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * graph.WebGraph
 * draws the pages and links met by a crawler as icons and edges. One node per URL (the
 * BingoDocument's url), edges lead from a finished page to the links found on it. While the
 * automatic layout is on, a swing timer relaxes the drawing as a spring model: all nodes repel
 * each other by their charge, edges pull their ends towards the rest length.
 */
public class WebGraph extends JPanel
	implements CrawlListener, LinkListener, ActionListener
{
	/** node states, the same ids as the LinkEvents (index into LinkEvent.eventName) */
	static final int LINK = LinkEvent.QUEUED, RETRIEVING = LinkEvent.RETRIEVING, ERROR = LinkEvent.ERROR,
		PAGE = LinkEvent.DOWNLOADED, VISITED = LinkEvent.VISITED;

	/** placeholder art, used until the icon dialog hands in other images */
	public static Image defaultPageIcon		= makeIcon(Color.white, new Color(0, 0, 160), false);
	public static Image defaultLinkIcon		= makeIcon(new Color(200, 220, 255), Color.gray, true);
	private static Image defaultRetrievingIcon	= makeIcon(Color.yellow, Color.orange, true);
	private static Image defaultErrorIcon		= makeIcon(new Color(255, 160, 160), Color.red, false);

	/**
	 * downloadedIcon is used for VISITED nodes and for any state without its own icon.
	 */
	public Image pageIcon, linkIcon, retrievingIcon, errorIcon, downloadedIcon;

	// event and class name => Image
	private HashMap icons = new HashMap();

	// url => Node, and all nodes in insertion order; both guarded by nodes
	private HashMap nodes = new HashMap();
	/**
	 * The list order fixes the force slots in relax(). It also draws later nodes on top, and
	 * nodeAt searches backwards to pick the topmost.
	 */
	private ArrayList nodeList = new ArrayList();

	private double restLength = 50.0;
	/**
	 * Scaled on use: the spring force uses springConstant / 1000, and the layout rests below
	 * threshold / 100 pixels.
	 */
	private int springConstant = 100, nodeCharge = 10000, threshold = 200;
	private int filter = 0, rendering = 0;
	private boolean automaticLayout = false;
	private Color edgeColor = Color.gray, tipColor = new Color(255, 255, 225);

	// node under the mouse, shown with its url as hint
	private Node hint = null;

	// most a node moves in one relaxation step
	private static final double MAX_STEP = 10.0;

	/**
	 * A tick every 40 ms, about 25 per second. The swing timer fires on the event thread, while
	 * crawler callbacks arrive on other threads, hence the locks on nodes.
	 */
	private Timer timer = new Timer(40, this);

	public WebGraph()
	{	super();
		removeIcons();
		addMouseMotionListener(new MouseMotionAdapter()
			{	public void mouseMoved(MouseEvent e)
				{	Node n = nodeAt(e.getX() - getWidth() / 2, e.getY() - getHeight() / 2);
					if (n != hint)
					{	hint = n;
						repaint();
					}
				}
			});
	}

	/**
	 * A node of the graph; x, y are relative to the middle of the component.
	 */
	static class Node
	{	String url, label;		// label: name of the topic class, if classified into one
		int state;
		double x, y;
		ArrayList links = new ArrayList();

		Node(String url, int state, double x, double y)
		{	this.url = url;
			this.state = state;
			this.x = x;
			this.y = y;
		}
	}

	// ---------------------------------------------------------------- crawler callbacks

	/**
	 * Retrieving (5) and error (6) set the state of the document's node. A finished document (8)
	 * becomes a page: of its topic class if the classifier put it below the root, else it stays
	 * visited (drawn with the downloaded icon). Its links are added as link nodes with an edge from
	 * the page.
	 */
	public void crawled(LinkEvent e)
	{	BingoDocument bd = e.getLink();
		// Events without a document or URL are ignored.
		if (bd == null || bd.getUrl() == null)
			return;

		synchronized (nodes)
		{	Node n = addNode(bd.getUrl(), e.getID(), null);
			if (e.getID() == VISITED)
			{	BingoTreeNode node = bd.getNode();
				// A document left at the root was not classified, so it stays VISITED and is drawn
				// with downloadedIcon.
				if (node != null && !node.isRoot())
				{	n.label = node.label;
					n.state = PAGE;
				}
				if (bd.getLinks() != null)
					for (Iterator it = bd.getLinks().iterator(); it.hasNext();)
						addEdge(n, addNode(linkUrl(it.next()), LINK, n));
			}
		}
		// Called outside the lock, since it only starts the timer and repaints.
		changedGraph();
	}

	/**
	 * The url of a found link, normalized like BingoDocument.setUrl2r: host and file, lower-cased.
	 * The crawler stores URLs, the offline crawler BingoDocuments.
	 */
	private static String linkUrl(Object link)
	{	if (link instanceof BingoDocument)
			return ((BingoDocument) link).getUrl();
		URL u = (URL) link;
		return (u.getHost() + u.getFile()).toLowerCase().trim();
	}

	public void started(CrawlEvent evt) {}
	public void stopped(CrawlEvent evt) {}
	public void timedOut(CrawlEvent evt) {}
	public void paused(CrawlEvent evt) {}

	/** the crawler dropped its frontier: so does the graph */
	public void cleared(CrawlEvent evt)
	{	clear();
	}

	// ---------------------------------------------------------------- graph

	/**
	 * Returns the node of url, creating it near 'near' (or near the middle). A known node keeps
	 * its state when it is only met again as a link.
	 */
	Node addNode(String url, int state, Node near)
	{	synchronized (nodes)
		{	Node n = (Node) nodes.get(url);
			if (n == null)
			{	double x = near == null ? 0 : near.x, y = near == null ? 0 : near.y;
				n = new Node(url, state,
					x + (Math.random() - 0.5) * restLength, y + (Math.random() - 0.5) * restLength);
				nodes.put(url, n);
				nodeList.add(n);
			}
			else if (state != LINK)
				n.state = state;
			return n;
		}
	}

	void addEdge(Node from, Node to)
	{	synchronized (nodes)
		{	if (from != to && !from.links.contains(to))
				from.links.add(to);
		}
	}

	/** removes all nodes and edges */
	public void clear()
	{	synchronized (nodes)
		{	nodes.clear();
			nodeList.clear();
			// Cleared so the tip never names a removed node.
			hint = null;
		}
		repaint();
	}

	/** the graph or its looks changed: resume the layout and redraw */
	public void changedGraph()
	{	if (automaticLayout)
			timer.start();
		repaint();
	}

	/**
	 * One relaxation step: every pair of nodes repels by nodeCharge / d^2, every edge pulls by
	 * springConstant / 1000 * (d - restLength). No node moves more than MAX_STEP.
	 * @return the largest movement of a node
	 */
	double relax()
	{	synchronized (nodes)
		{	int size = nodeList.size();
			double[] fx = new double[size], fy = new double[size];
			// Node does not override equals, so the map is keyed by identity and gives each node
			// its force slot.
			HashMap index = new HashMap(size * 2);
			for (int i = 0; i < size; i++)
				index.put(nodeList.get(i), Integer.valueOf(i));

			for (int i = 0; i < size; i++)
			{	Node a = (Node) nodeList.get(i);
				// Each pair is visited once, with j > i, and receives equal and opposite forces.
				for (int j = i + 1; j < size; j++)
				{	Node b = (Node) nodeList.get(j);
					double dx = a.x - b.x, dy = a.y - b.y, d2 = dx * dx + dy * dy;
					// Nodes closer than 1 pixel get a random direction, and d2 = 1 caps the
					// repulsion at nodeCharge before MAX_STEP limits it further.
					if (d2 < 1.0)		// on top of each other: push apart in any direction
					{	dx = Math.random() - 0.5;
						dy = Math.random() - 0.5;
						d2 = 1.0;
					}
					// Example: a charge of 10000 at a distance of 100 gives f = 10000 / 10000 = 1.
					double d = Math.sqrt(d2), f = nodeCharge / d2;
					fx[i] += f * dx / d;	fy[i] += f * dy / d;
					fx[j] -= f * dx / d;	fy[j] -= f * dy / d;
				}
				for (Iterator it = a.links.iterator(); it.hasNext();)
				{	Node b = (Node) it.next();
					// Every edge target must be in nodeList; addNode guarantees this for the nodes
					// made here.
					int j = ((Integer) index.get(b)).intValue();
					double dx = b.x - a.x, dy = b.y - a.y, d = Math.max(Math.sqrt(dx * dx + dy * dy), 1.0);
					// Example: k 100, d 80, rest length 50 gives 0.1 * 30 = 3 pulling the ends
					// together. A negative value pushes them apart.
					double f = springConstant / 1000.0 * (d - restLength);
					fx[i] += f * dx / d;	fy[i] += f * dy / d;
					fx[j] -= f * dx / d;	fy[j] -= f * dy / d;
				}
			}

			double max = 0;
			for (int i = 0; i < size; i++)
			{	Node n = (Node) nodeList.get(i);
				double len = Math.sqrt(fx[i] * fx[i] + fy[i] * fy[i]);
				// Forces are used as displacements directly, so the cap keeps near-overlapping
				// nodes from jumping across the panel.
				if (len > MAX_STEP)
				{	fx[i] *= MAX_STEP / len;
					fy[i] *= MAX_STEP / len;
					len = MAX_STEP;
				}
				n.x += fx[i];
				n.y += fy[i];
				max = Math.max(max, len);
			}
			return max;
		}
	}

	/**
	 * Timer tick: relaxes the layout; once no node moves more than threshold / 100 pixels the
	 * layout rests until the graph changes.
	 */
	public void actionPerformed(ActionEvent e)
	{	if (!automaticLayout || relax() * 100 < threshold)
			timer.stop();
		repaint();
	}

	private Node nodeAt(int x, int y)
	{	synchronized (nodes)
		{	for (int i = nodeList.size() - 1; i >= 0; i--)
			{	Node n = (Node) nodeList.get(i);
				// 8 pixels is half of a 16x16 icon. Hidden nodes cannot be hovered.
				if (visible(n) && Math.abs(n.x - x) <= 8 && Math.abs(n.y - y) <= 8)
					return n;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- drawing

	/** filter 1 hides the nodes only known as links */
	private boolean visible(Node n)
	{	return filter == 0 || n.state != LINK;
	}

	/** icon of a node: its class icon, the icon of its event name, else the state's icon */
	private Image iconOf(Node n)
	{	Image img = n.label == null ? null : (Image) icons.get(n.label);
		// Labels are looked up before event names, and both share one map.
		if (img == null && n.state < LinkEvent.eventName.length)
			img = (Image) icons.get(LinkEvent.eventName[n.state]);
		if (img != null)
			return img;
		switch (n.state)
		{	case LINK:			return linkIcon;
			case RETRIEVING:	return retrievingIcon;
			case ERROR:			return errorIcon;
			case PAGE:			return pageIcon;
			default:			return downloadedIcon;
		}
	}

	protected void paintComponent(Graphics g)
	{	super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		// rendering 1: antialiased
		if (rendering == 1)
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int cx = getWidth() / 2, cy = getHeight() / 2;

		synchronized (nodes)
		{	g.setColor(edgeColor);
			// Edges are drawn before the icons, so the icons cover the line ends.
			for (Iterator it = nodeList.iterator(); it.hasNext();)
			{	Node a = (Node) it.next();
				if (!visible(a)) continue;
				for (Iterator l = a.links.iterator(); l.hasNext();)
				{	Node b = (Node) l.next();
					if (visible(b))
						g.drawLine(cx + (int) a.x, cy + (int) a.y, cx + (int) b.x, cy + (int) b.y);
				}
			}
			for (Iterator it = nodeList.iterator(); it.hasNext();)
			{	Node n = (Node) it.next();
				if (!visible(n)) continue;
				Image img = iconOf(n);
				// getWidth and getHeight return -1 while an image is still loading, so they are
				// clamped to 0.
				int w = Math.max(img.getWidth(this), 0), h = Math.max(img.getHeight(this), 0);
				g.drawImage(img, cx + (int) n.x - w / 2, cy + (int) n.y - h / 2, this);
			}
			if (hint != null)
			{	String text = hint.label == null ? hint.url : hint.url + " [" + hint.label + "]";
				FontMetrics fm = g.getFontMetrics();
				int x = cx + (int) hint.x + 10, y = cy + (int) hint.y + 10;
				g.setColor(tipColor);
				g.fillRect(x, y, fm.stringWidth(text) + 6, fm.getHeight() + 4);
				g.setColor(Color.black);
				g.drawRect(x, y, fm.stringWidth(text) + 6, fm.getHeight() + 4);
				g.drawString(text, x + 3, y + 2 + fm.getAscent());
			}
		}
	}

	/** a 16x16 page with a folded corner, or a round dot */
	private static Image makeIcon(Color fill, Color line, boolean round)
	{	BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics g = img.getGraphics();
		g.setColor(fill);
		if (round) g.fillOval(2, 2, 12, 12); else g.fillRect(3, 1, 10, 14);
		g.setColor(line);
		if (round) g.drawOval(2, 2, 12, 12);
		else
		{	g.drawRect(3, 1, 10, 14);
			// This diagonal is the folded corner. The loop below draws text lines at y 6, 8, 10
			// and 12.
			g.drawLine(9, 1, 13, 5);
			for (int y = 6; y < 13; y += 2) g.drawLine(5, y, 11, y);
		}
		g.dispose();
		return img;
	}

	// ---------------------------------------------------------------- settings

	/** drops the named icons and puts the default art back on all states */
	public void removeIcons()
	{	icons.clear();
		pageIcon = defaultPageIcon;
		// By default, downloaded pages share the page art.
		downloadedIcon = defaultPageIcon;
		linkIcon = defaultLinkIcon;
		retrievingIcon = defaultRetrievingIcon;
		errorIcon = defaultErrorIcon;
		repaint();
	}

	/** icon for an event name (LinkEvent.eventName) or the label of a topic class */
	public void setIcon(String name, Image icon)	{ icons.put(name, icon); repaint(); }

	public void setPageIcon(Image icon)			{ pageIcon = icon; repaint(); }
	public void setLinkIcon(Image icon)			{ linkIcon = icon; repaint(); }
	public void setRetrievingIcon(Image icon)	{ retrievingIcon = icon; repaint(); }
	public void setErrorIcon(Image icon)		{ errorIcon = icon; repaint(); }
	public void setDownloadedIcon(Image icon)	{ downloadedIcon = icon; repaint(); }

	public void setRestLength(double length)	{ restLength = length; changedGraph(); }
	public void setSpringConstant(int k)		{ springConstant = k; changedGraph(); }
	public void setNodeCharge(int charge)		{ nodeCharge = charge; changedGraph(); }
	public void setThreshold(int t)				{ threshold = t; changedGraph(); }

	public void setAutomaticLayout(boolean on)
	{	automaticLayout = on;
		// Turning the layout on starts it even if the graph is unchanged. Turning it off stops it
		// at once.
		if (on) timer.start(); else timer.stop();
	}

	/** 0: all nodes, 1: only nodes the crawler has retrieved */
	public void setDefaultFilter(int f)			{ filter = f; repaint(); }

	/** 0: plain, 1: antialiased */
	public void setDefaultRendering(int r)		{ rendering = r; repaint(); }

	public Color getEdgeColor()					{ return edgeColor; }
	public void setEdgeColor(Color c)			{ edgeColor = c; repaint(); }
	public Color getTipColor()					{ return tipColor; }
	public void setTipColor(Color c)			{ tipColor = c; repaint(); }
}
