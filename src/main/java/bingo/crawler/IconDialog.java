/*
 * A Swing dialog that edits how the crawler graph looks: one table row per LinkEvent name, one row
 * per other stored icon name, and sliders and colour choosers that drive the layout and colours of
 * visualization.graph. Icons are kept in myIcons as raw image file bytes keyed by name. The
 * constructor reads this map from a serialized file, initIcons builds both tables from it, and
 * refreshIcons decodes every entry onto the graph. Clicking an icon cell replaces that entry's
 * bytes. OK and Close dispose the dialog and push the icons again, and getInstance keeps a single
 * shared dialog.
 */
package bingo.crawler;

import bingo.language.LanguageConstants;
import bingo.util.BINGODesktop;
import bingo.util.SessionBuffer;
import bingo.util.URLClassTableModel;

import graph.WebGraph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

/**
 * Non-modal dialog for the graph's icons, layout forces and colours. Every change is applied to
 * visualization.graph at once; only the icon map is written to disk, and only through Save.
 */
public class IconDialog extends JDialog
		implements ActionListener, ChangeListener
{
	/**
	 * Holds every LinkEvent name and is replaced by initIcons under a lock on the class. Entries
	 * in myIcons with these names appear in the event table, never in the class table.
	 */
	static HashSet systemSet;

	private static LanguageConstants lc = LanguageConstants.getInstance();
	private JCheckBox automatic;
	public Toolkit toolkit;

	private JSlider slThr, slRest, slSpr, slChr;
	/**
	 * Keys are the column-0 text of either table; values are decoded with toolkit.createImage each
	 * time they are shown or pushed to the graph.
	 */
	HashMap myIcons;		// name => icon bytes

	private JMenuBar JMenues;
	private JButton 
		ok = new JButton( lc.get("ok")),
		bNew = new JButton( lc.get("idNewClass")),
		bRem = new JButton( lc.get("idDeleteClass")),
		bSave = new JButton( lc.get("idSave"));

	private URLClassTableModel eventModel, actionModel;
	final JTable eventTable, actionTable;
	private Visualization visualization;

	/**
	 * The anonymous listeners read this field on every event rather than keeping the constructor
	 * argument, so this call retargets all of them.
	 */
	public void setVisualization(Visualization vis) {
		visualization = vis;
	}

	/**
	 * vis must hold a non-null graph, because the three colour choosers read their starting
	 * colours from it before anything else is built.
	 */
	protected IconDialog(Visualization vis) {
		super(vis, lc.get("idTitle"), false);

		visualization = vis;
		
		this.setSize(400, 500);
		Container content = this.getContentPane();

        final String[] eventNames =  { lc.get("idEvent"), lc.get("idIcon")};
        final String[] actionNames =  { lc.get("idClass"),
				  		              	lc.get("idIcon")};

		// The chooser starts at the graph's current background and sets it again on every
		// selection change.
		final JColorChooser tcc = new JColorChooser(visualization.graph.getBackground());
		tcc.getSelectionModel().addChangeListener
			(new ChangeListener()
				{ public void stateChanged(ChangeEvent e)
					{
						Color newColor = tcc.getColor();
						visualization.graph.setBackground(newColor);
					}
				}
			);
		tcc.setBorder(BorderFactory.createTitledBorder
						( lc.get("idBGColor")) );

		final JColorChooser ecc = new JColorChooser(visualization.graph.getEdgeColor());
		ecc.getSelectionModel().addChangeListener
			(new ChangeListener()
				{ public void stateChanged(ChangeEvent e)
					{
						Color newColor = ecc.getColor();
						visualization.graph.setEdgeColor(newColor);
						// Only the edge colour change is followed by changedGraph(); the
						// background and hint setters are called alone.
						visualization.graph.changedGraph();
					}
				}
			);
		ecc.setBorder(BorderFactory.createTitledBorder
				( lc.get("idEdgeColor")) );

		final JColorChooser tipcc = new JColorChooser(visualization.graph.getTipColor());
		tipcc.getSelectionModel().addChangeListener
			(new ChangeListener()
				{ public void stateChanged(ChangeEvent e)
					{
						Color newColor = tipcc.getColor();
						visualization.graph.setTipColor(newColor);
					}
				}
			);
		tipcc.setBorder(BorderFactory.createTitledBorder
				( lc.get("idHintColor")) );

		// Event rows are read-only because their names are fixed event names; their icons change
		// only through the click handler below.
		eventModel = new URLClassTableModel()
			{ public boolean isCellEditable(int x, int y)
				{
					return false;
				}
			};
		eventModel.setColumnNames(eventNames);
		eventTable = new JTable(eventModel);

        // clicking the icon column loads a new icon for the event
        MouseAdapter eventMouseListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e)
            {
				// Only a click in the icon column (index 1) opens the file picker; a click on the
				// name column does nothing.
				if( eventTable.getSelectedColumn() != 1)
					return;

		  		try
		  		{
		  			byte[] bulk = loadImage();
					// A cancelled picker, a missing or unreadable file, or an empty file leaves
					// both the map and the cell unchanged.
					if( bulk == null || bulk.length<=0)
						return;

					// The raw bytes go into myIcons under the row's name so refreshIcons and Save
					// see them, while the cell receives a decoded Image for the renderer.
					myIcons.put(eventTable.getValueAt(
							eventTable.getSelectedRow(), 0),
						bulk);
					eventTable.setValueAt
						(toolkit.createImage(bulk),
						 eventTable.getSelectedRow(), 1);
					bulk = null;
		  		}
		  		catch(Exception any)
		  		{
					SessionBuffer.log(any);
		  		}
            }
        };
        eventTable.addMouseListener(eventMouseListener);

		eventTable.setPreferredScrollableViewportSize
			(new Dimension(400, 240) );
		eventTable.getColumnModel().getColumn(0).setPreferredWidth(200);
		// CustomCellRenderer casts each value to Image, so column 1 must always hold an Image,
		// never the raw bytes.
		eventTable.getColumnModel().getColumn(1).setCellRenderer
			(new CustomCellRenderer(this));
		eventTable.setRowHeight(30);
		JScrollPane eventPane = new JScrollPane(eventTable);

		// Class rows are fully editable, so a row added by the New button can have its name typed
		// into column 0.
		actionModel = new URLClassTableModel()
			{ public boolean isCellEditable(int x, int y)
				{
					return true;
				}
			};
		actionModel.setColumnNames(actionNames);
		actionTable = new JTable(actionModel);

        // clicking the icon column loads a new icon for the class
        MouseAdapter actionMouseListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e)
            {
				if( actionTable.getSelectedColumn() != 1)
					return;

		  		try
		  		{
		  			byte[] bulk = loadImage();
					if( bulk == null || bulk.length<=0)
						return;

					// The key is whatever text column 0 holds at the moment of the click.
					myIcons.put(actionTable.getValueAt(
							actionTable.getSelectedRow(), 0),
						bulk);
					actionTable.setValueAt
						(toolkit.createImage(bulk),
						 actionTable.getSelectedRow(), 1);
					bulk = null;
		  		}
		  		catch(Exception any)
		  		{
					SessionBuffer.log(any);
		  		}
            }
        };
        actionTable.addMouseListener(actionMouseListener);

		actionTable.setPreferredScrollableViewportSize
			(new Dimension(400, 240) );
		actionTable.getColumnModel().getColumn(0).setPreferredWidth(200);
		actionTable.getColumnModel().getColumn(1).setCellRenderer
			(new CustomCellRenderer(this));
		actionTable.setRowHeight(30);
		JScrollPane actionPane = new JScrollPane(actionTable);

		JSplitPane sp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, eventPane, actionPane);
		sp.setDividerLocation(200);

		Container tables = new Container();
		tables.setLayout(new BorderLayout() );

		JPanel buttons = new JPanel();
		buttons.add(bNew);
		buttons.add(bRem);
		buttons.add(bSave);

		tables.add(sp, BorderLayout.CENTER);
		tables.add(buttons, BorderLayout.SOUTH);

		Container constrain = new Container();
		// Five rows hold the automatic-layout checkbox and the four slider panels, in that order.
		constrain.setLayout(new GridLayout(5, 1, 5, 5) );

		// grafik constraints
		automatic = new JCheckBox(lc.get("idAutoOrder"), true);
		automatic.addChangeListener(this);
		JPanel p0 = new JPanel();
		p0.setBorder(new TitledBorder(new EtchedBorder(), lc.get("idGraphLayout")));
		p0.setLayout( new BoxLayout(p0, BoxLayout.Y_AXIS) );
		p0.add(Box.createRigidArea(RIGID_DIMENSION));
		p0.add(automatic);
		p0.add(Box.createRigidArea(RIGID_DIMENSION));
		constrain.add(p0);

		// treshold constraint
		slThr = new JSlider(JSlider.HORIZONTAL, 0, 100, 10);
		slThr.setPaintLabels(true);
		slThr.setMajorTickSpacing(10);
		slThr.setMinorTickSpacing(5);
		slThr.setPaintTicks(true);
		slThr.addChangeListener(this);
		JPanel p1 = new JPanel();
		p1.setBorder(new TitledBorder(new EtchedBorder(), lc.get("idIteration")));
		p1.setLayout(new BoxLayout(p1, BoxLayout.Y_AXIS));
		p1.add(Box.createRigidArea(RIGID_DIMENSION));
		p1.add(slThr);
		p1.add(Box.createRigidArea(RIGID_DIMENSION));
		constrain.add(p1);

		slRest = new JSlider(JSlider.HORIZONTAL, 0, 100, 10);
		slRest.setPaintLabels(true);
		slRest.setMajorTickSpacing(10);
		slRest.setMinorTickSpacing(5);
		slRest.setPaintTicks(true);
		slRest.addChangeListener(this);
		JPanel p2 = new JPanel();
		p2.setBorder(new TitledBorder(new EtchedBorder(), lc.get("idEdgeLength")));
		p2.setLayout(new BoxLayout(p2, BoxLayout.Y_AXIS));
		p2.add(Box.createRigidArea(RIGID_DIMENSION));
		p2.add(slRest);
		p2.add(Box.createRigidArea(RIGID_DIMENSION));
		constrain.add(p2);

		slSpr = new JSlider(JSlider.HORIZONTAL, 0, 100, 10);
		slSpr.setPaintLabels(true);
		slSpr.setMajorTickSpacing(10);
		slSpr.setMinorTickSpacing(5);
		slSpr.setPaintTicks(true);
		slSpr.addChangeListener(this);
		JPanel p3 = new JPanel();
		p3.setBorder(new TitledBorder(new EtchedBorder(), lc.get("idNodeAttract")));
		p3.setLayout(new BoxLayout(p3, BoxLayout.Y_AXIS));
		p3.add(Box.createRigidArea(RIGID_DIMENSION));
		p3.add(slSpr);
		p3.add(Box.createRigidArea(RIGID_DIMENSION));
		constrain.add(p3);

		slChr = new JSlider(JSlider.HORIZONTAL, 0, 100, 10);
		slChr.setPaintLabels(true);
		slChr.setMajorTickSpacing(10);
		slChr.setMinorTickSpacing(5);
		slChr.setPaintTicks(true);
		slChr.addChangeListener(this);
		JPanel p4 = new JPanel();
		p4.setBorder(new TitledBorder(new EtchedBorder(), lc.get("idNodeTension")));
		p4.setLayout(new BoxLayout(p4, BoxLayout.Y_AXIS));
		p4.add(Box.createRigidArea(RIGID_DIMENSION));
		p4.add(slChr);
		p4.add(Box.createRigidArea(RIGID_DIMENSION));
		constrain.add(p4);

		JTabbedPane tp = new JTabbedPane();
		tp.addTab( lc.get("idIcons"), tables);
		tp.addTab( lc.get("idLayout"), constrain);
		tp.addTab( lc.get("idEdges"), ecc);
		tp.addTab( lc.get("idBG"), tcc);
		tp.addTab( lc.get("idHints"), tipcc);

		content.add(tp, BorderLayout.CENTER);
		content.add(ok, BorderLayout.SOUTH);

		JMenues = new JMenuBar();
		setJMenuBar(JMenues);
		JMenu mFile = new JMenu( lc.get("idDialog"));
		JMenues.add(mFile);
		JMenuItem miClose = addMenuItem(mFile, lc.get("close"));
		
		ok.addActionListener(this);
		bNew.addActionListener(this);
		bRem.addActionListener(this);
		bSave.addActionListener(this);
		miClose.addActionListener(this);

		// toolkit must be assigned before refreshIcons and before any icon click, because both
		// decode bytes through it.
		setLocationRelativeTo(vis);
		toolkit = Toolkit.getDefaultToolkit();
		// readActionModel returns null when the file is absent or cannot be read, and an empty map
		// is used instead. The map must exist before initIcons, which reads it.
		myIcons = readActionModel();
		if(myIcons==null)
			myIcons=new HashMap(50);
		initIcons();
		refreshIcons();
	}

	/**
	 * Returns at once when there is no visualization or graph. Otherwise it clears the graph's
	 * icons, sets one per map entry by name, then sets the four dedicated event icons.
	 */
	public void refreshIcons()
	{
		if (visualization == null || visualization.graph == null)
			return;

		visualization.graph.requestFocus();

		visualization.graph.removeIcons();

		// fill the icons
		Iterator it = myIcons.entrySet().iterator();
		while( it.hasNext() )
		{
			Map.Entry entry=(Map.Entry)it.next();
			visualization.graph.setIcon( (String)(entry.getKey()),
				toolkit.createImage( (byte[])(entry.getValue()) ) );
			entry = null;
		}
		it = null;

		// The DOWNLOADED, QUEUED, RETRIEVING and ERROR icons also feed the graph's page, link,
		// retrieving and error icon setters; an event without a stored icon leaves that setter
		// uncalled.
		if( myIcons.get( LinkEvent.eventName[LinkEvent.DOWNLOADED] ) != null )
			visualization.graph.setPageIcon( 
				toolkit.createImage( (byte[])myIcons.get( LinkEvent.eventName[LinkEvent.DOWNLOADED] ) ) );
		
		if( myIcons.get( LinkEvent.eventName[LinkEvent.QUEUED] ) != null )
			visualization.graph.setLinkIcon( 
				toolkit.createImage( (byte[])myIcons.get( LinkEvent.eventName[LinkEvent.QUEUED] ) ) );

		if( myIcons.get( LinkEvent.eventName[LinkEvent.RETRIEVING] ) != null )
			visualization.graph.setRetrievingIcon( 
				toolkit.createImage( (byte[])myIcons.get( LinkEvent.eventName[LinkEvent.RETRIEVING] ) ) );

		if( myIcons.get( LinkEvent.eventName[LinkEvent.ERROR] ) != null )
			visualization.graph.setErrorIcon( 
				toolkit.createImage( (byte[])myIcons.get( LinkEvent.eventName[LinkEvent.ERROR] ) ) );
	}

	/**
	 * Commands are matched against the localized button and menu labels, which Swing uses as the
	 * action command when none is set explicitly.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		try
		{
			// Ends any edit in progress so a typed class name reaches the model before rows are
			// read, removed or saved. getCellEditor() returns null when nothing is being edited,
			// and the resulting NullPointerException is swallowed.
			eventTable.getCellEditor().stopCellEditing();
		}
		catch(NullPointerException npe)
		{}

		try
		{
			actionTable.getCellEditor().stopCellEditing();
		}
		catch(NullPointerException npe)
		{}
		try
		{
			if ( (cmd == lc.get("ok")) ||
				(cmd == lc.get("close")) )
			{
				// The dialog is disposed first; refreshIcons then pushes the icons picked while it
				// was open onto the graph.
				super.dispose();
				refreshIcons();
			}
			else
			if( cmd == lc.get("idNewClass") )
			{
				// A new class row starts with an empty name and the default page icon and is
				// selected as the last row. Nothing enters myIcons until an icon is picked for it.
				Object[] row = new Object[2];
				row[0] = "";
				row[1] = WebGraph.defaultPageIcon;
				actionModel.addRow(row);
				actionTable.clearSelection();
				actionTable.setRowSelectionInterval
					(actionModel.getRowCount()-1, actionModel.getRowCount()-1);
			}
			else
			if (cmd == lc.get("idDeleteClass"))
			{
				// Removes the map entry and the row together. With no row selected,
				// getSelectedRow() is -1, the lookup throws, and the exception is logged below.
				myIcons.remove(actionTable.getValueAt(actionTable.getSelectedRow(), 0));
				actionModel.removeRow(actionTable.getSelectedRow());
			}
			else
			if (cmd == lc.get("idSave"))
			{
				// Writes the whole map, event icons included, not just the class rows.
				this.saveActionModel();
			}
		}
		catch(Exception any)
		{
			SessionBuffer.log(any);
		}
	}

	private JMenuItem addMenuItem(JMenu target, String text)
	{
		JMenuItem mi = new JMenuItem(text);
		target.add(mi);
		return mi;
	}

	/**
	 * A change to the checkbox or to any slider resends all five settings. With every slider at
	 * its starting value of 10, the graph gets threshold 200, rest length 100, spring constant 100
	 * and node charge 10000.
	 */
	public void stateChanged(ChangeEvent e)
	{
		visualization.graph.setAutomaticLayout(automatic.isSelected());
		visualization.graph.setThreshold(slThr.getValue() * 20);
		visualization.graph.setRestLength(slRest.getValue() * 10);
		visualization.graph.setSpringConstant(slSpr.getValue() * 10);
		visualization.graph.setNodeCharge(slChr.getValue() * 1000);
	}

	/**
	 * Spacer placed above and below each control in the layout panels.
	 */
	public static final Dimension RIGID_DIMENSION =  new Dimension(1, 3);

	/**
	 * Rebuilds both tables from myIcons. Each event name gets a row, shown with
	 * WebGraph.defaultLinkIcon when no bytes are stored for it. Every other named entry with
	 * non-empty bytes becomes a class row.
	 */
	private void initIcons()
	{
		Object[] row;
		eventModel.removeAllRows();
		actionModel.removeAllRows();

		Toolkit toolkit = Toolkit.getDefaultToolkit();

		HashSet tmpSet = new HashSet(LinkEvent.eventName.length);
		for( int i=0; i<LinkEvent.eventName.length; i++ )
		{
			tmpSet.add( LinkEvent.eventName[i] );

			row = new Object[2];
			row[0] = LinkEvent.eventName[i];
			if( myIcons.get(LinkEvent.eventName[i]) == null )
				row[1] = WebGraph.defaultLinkIcon;
			else
				row[1] = toolkit.createImage
					((byte[])myIcons.get(LinkEvent.eventName[i]));
			
			eventModel.addRow(row);
			row = null;
		}
		// systemSet is swapped in one assignment under the class lock, so the check below sees the
		// complete new set.
		synchronized(this.getClass())
		{
			systemSet = tmpSet; 
		}
		tmpSet = null;

		String imageName;
		byte[] imageBulk;
		// every stored icon that is not a system event becomes a class row
		Iterator it = myIcons.entrySet().iterator();
		while( it.hasNext() )
		{
			Map.Entry entry = (Map.Entry)it.next();
			imageName = (String)entry.getKey();
			imageBulk=(byte[]) (entry.getValue());

			// Event names are skipped here because they already have rows in the event table; null
			// or empty byte arrays are skipped as well.
			if( (!systemSet.contains(imageName)) && (imageBulk!=null) && (imageBulk.length!=0) )
			{
				row = new Object[2];
				row[0] = imageName;
				row[1] = toolkit.createImage(imageBulk);
				actionModel.addRow(row);

				row = null;
				imageName=null; imageBulk=null;
			}
		}
		it = null;
		
		toolkit = null;
	}

	/**
	 * Opens an AWT FileDialog owned by the BINGODesktop instance and blocks until the user
	 * chooses. It returns null on cancel or when the file does not exist, and otherwise reads into
	 * an array sized by the file length. Read errors are logged and also give null.
	 */
	final byte[] loadImage() throws Exception
	{
		FileDialog fileDialog;
		fileDialog = new FileDialog
			(BINGODesktop.getInstance(), lc.get("idLoadIcon"));
		fileDialog.setVisible(true);

		if( fileDialog.getFile() == null )
			return null;

		byte[] bulk = null;
		try
		{
			String sFileName = fileDialog.getDirectory() + fileDialog.getFile();
			File file = new File(sFileName);
			sFileName = null;
			if( !file.exists() )
				return null;

			long len = file.length();
			bulk = new byte[(int)len];

			FileInputStream fis = new FileInputStream(file);
			fis.read(bulk);
			fis.close();
			fis = null;
			file = null;
		}
		catch( Exception e)
		{
			SessionBuffer.log(e);
			bulk = null;
		}

		return bulk;
	}

	private static IconDialog iconDialog = null;
	/**
	 * Creates the dialog on the first call. Later calls only retarget it to vis, keeping the
	 * tables, sliders and colours as they were built.
	 */
	public static IconDialog getInstance(Visualization vis)
	{
		if (iconDialog != null) {
			iconDialog.setVisualization(vis);
		}
		else {
			iconDialog = new IconDialog(vis);
		}
		return iconDialog;
	}

	/**
	 * When the dialog already exists, this clears its visualization, so refreshIcons does nothing
	 * until setVisualization is called again.
	 */
	public static IconDialog getInstance() {
		return getInstance(null);
	}

	public void setSelectedIndex(int index) {
	}

    /**
     * A single JLabel is reused for every cell it draws. Each call sets its icon to the cell's
     * image and returns it.
     */
    static class CustomCellRenderer extends JLabel
									implements TableCellRenderer
    {
		private final IconDialog dialog;
		CustomCellRenderer(IconDialog dialog) {
			this.dialog = dialog;
		}

        public Component getTableCellRendererComponent
			(JTable table, Object value, boolean isSelected,
			 boolean hasFocus, int row, int column)
        {
			setIcon(new ImageIcon((Image)value));
            return this;
        }
    }

	/**
	 * Reads user.dir/bingo/data/iconfile.dat with Java deserialization. It returns null when the
	 * file is absent, and also on any read or cast error, which is logged.
	 */
	private static HashMap readActionModel()
	{
		HashMap result = null;

		try
		{
			String s = System.getProperty("file.separator");
			String iconfilename = System.getProperty("user.dir") + s + "bingo" + s + "data" + s + "iconfile.dat";
 			File iconfile = new File(iconfilename);
			if (iconfile.exists()) {
				ObjectInputStream ois = new ObjectInputStream
											(new FileInputStream(iconfile));
				result = (HashMap) ois.readObject();
				ois.close();
				ois = null;
			}
			iconfile = null;
			iconfilename = null;
			s = null;
		}
		catch(Exception e)
		{
			SessionBuffer.log(e);
		}
		return result;
	}

	/**
	 * Overwrites the same file that readActionModel reads. Any I/O failure, such as a missing data
	 * directory, is logged and the map stays only in memory.
	 */
	private void saveActionModel()
	{
		if(myIcons==null)	// nothing to save
			return;

		try
		{
			String s = System.getProperty("file.separator");
			String iconfilename = System.getProperty("user.dir") + s + "bingo" + s + "data" + s + "iconfile.dat";
 			File iconfile = new File(iconfilename);
			ObjectOutputStream oos = new ObjectOutputStream
										(new FileOutputStream(iconfile));
			oos.writeObject(myIcons);
			oos.flush();
			oos.close();
			oos = null;
			iconfile = null;
			iconfilename = null;
			s = null;
		}
		catch(Exception e)
		{
			SessionBuffer.log(e);
		}
	}
}
