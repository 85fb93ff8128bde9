/*
 * Read-only window that lists features in a three-column table: term, term frequency (RTF) and
 * weight. Given a document, it reads the document's feature vector and takes weights from the
 * class mapping of the parent of the document's tree node. Given a class name and a ready feature
 * list, it fills only the term column. Both constructors wrap the model in a TableSorter sorted by
 * column 0 in ascending order, so a click on a header re-sorts the table. Both set the title to
 * the row count.
 */
package bingo.base;

import bingo.language.LanguageConstants;
import bingo.svmlight.Feature;
import bingo.util.BingoDocument;
import bingo.util.BingoTreeNode;
import bingo.util.CloseWindow;
import bingo.util.SessionBuffer;
import bingo.util.TableSorter;
import bingo.util.URLClassTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.tree.DefaultMutableTreeNode;



 public class FeatureViewer extends JFrame implements ActionListener {

    private static LanguageConstants lc=LanguageConstants.getInstance();
    private SessionBuffer session;
    private JLabel urlLabel;
    private JButton ok = new JButton(lc.get("ok"));
    private URLClassTableModel featureTable;
    private final JTable table;
	Font f=new Font ("Serif", Font.PLAIN, 14);
	Font ff=new Font ("Serif", Font.ITALIC, 18);
	DefaultMutableTreeNode parent=null;


	public FeatureViewer(JInternalFrame parent, BingoDocument bd) {

		session=SessionBuffer.getInstance();
		// A null document is only logged. The window is still built, with an empty label and an
		// empty table, because buildTable returns at once.
		if (bd==null)
			session.log("BingoDocument ist null",1);
            setTitle(lc.get("featureViewerTitle")+": ");
            setSize(400,450);
            setLocationRelativeTo(parent);
            this.addWindowListener(new CloseWindow(this));
            Container content = getContentPane();

            String [] columnNames = new String [3];
            columnNames[0] = "Feature";
            columnNames[1] = "RTF";
            columnNames[2] = "Weight";

            urlLabel = new JLabel(bd==null ? "" : bd.getUrl());
            urlLabel.setFont(f);
            // Blocks editing in every cell.
            featureTable = new URLClassTableModel() {
                public boolean isCellEditable(int x, int y) { return false; }
            };

            TableSorter sorter = new TableSorter(featureTable);
            // Sorting is set up before any rows exist; the sort call after buildTable applies it
            // to the filled model.
            sorter.sortByColumn(0,true);

            featureTable.setColumnNames(columnNames);

            table = new JTable(sorter);
            sorter.addMouseListenerToHeaderInTable(table);

            table.setBackground(Color.gray);
            table.setForeground(Color.white);
            JScrollPane scrollpane = new JScrollPane(table);

            content.add(urlLabel, BorderLayout.NORTH);
            content.add(scrollpane,BorderLayout.CENTER);
            content.add(ok, BorderLayout.SOUTH);
            ok.addActionListener(this);

            buildTable(bd);

            // Re-sorts now that buildTable has added the rows.
            sorter.sort(featureTable);
      }

     /**
      * The label shows the URL and the class as "url - class".
      */
     public FeatureViewer(JInternalFrame parent, String sURL, String sClass, ArrayList feat) {

	    session=SessionBuffer.getInstance();
            setTitle(lc.get("featureViewerTitle")+": ");
            setSize(400,450);
            setLocationRelativeTo(parent);
            this.addWindowListener(new CloseWindow(this));
            Container content = getContentPane();

            String [] columnNames = new String [3];
            columnNames[0] = "TERM";
            columnNames[1] = "RTF";
            columnNames[2] = "Weight";

            urlLabel = new JLabel(sURL + " - " +sClass);
            urlLabel.setFont(f);
            featureTable = new URLClassTableModel() {
                public boolean isCellEditable(int x, int y) { return false; }
            };

            TableSorter sorter = new TableSorter(featureTable);
            sorter.sortByColumn(0,true);

            featureTable.setColumnNames(columnNames);

            table = new JTable(sorter);
            sorter.addMouseListenerToHeaderInTable(table);

            table.setBackground(Color.gray);
            table.setForeground(Color.white);
            JScrollPane scrollpane = new JScrollPane(table);

            content.add(urlLabel, BorderLayout.NORTH);
            content.add(scrollpane,BorderLayout.CENTER);
            content.add(ok, BorderLayout.SOUTH);
            ok.addActionListener(this);

            // Rows get only the term; the RTF and Weight cells stay null.
            buildTable(sClass, feat);

            sorter.sort(featureTable);
      }

      private void buildTable(BingoDocument bd) {


            if (bd==null)
                return;
            Collection features=bd.getFeatureVector();
            if (features!=null && features.size()>0) {

                // Weights need a parent node, because classMapping is called on the parent, so a
                // root node or no node leaves mappedFeatures empty.
                BingoTreeNode myNode=bd.getNode();
                HashMap mappedFeatures=new HashMap(features.size());
                if (myNode!=null && !myNode.isRoot()) {
                    // The mapped features are set on the document only for the classMapping call
                    // and are cleared again right after.
                    bd.setMappedFeatures(BingoTreeNode.documentMapping(bd.getFeatureVector()));
                    Object [] featuresForClass=((BingoTreeNode)myNode.getParent()).classMapping(bd.getMappedFeatures());
                    for (int i=0; i<featuresForClass.length; i++) {
                        Feature f=(Feature)featuresForClass[i];
                        mappedFeatures.put(f.getTerm(),f);
                    }
                    bd.setMappedFeatures(null);
                    featuresForClass=null;
                }


                // Prints up to five decimals and no trailing zeros; for example, 0.1234567 gives
                // "0.12346" and 3.0 gives "3".
                DecimalFormat format = new DecimalFormat("#0.#####");

                Object [] sRow;

                Iterator it=features.iterator();
                while (it.hasNext()) {
                   Feature feature = (Feature)it.next();

                   sRow = new Object[3];
                   sRow[0]=feature.getTerm();
                    sRow[1]=format.format(feature.getTF());

                    // Without a node, the weight cell stays null. With a root node, the map is
                    // empty, so every term shows "not used". The lookup key is the Integer from
                    // getTermID, not the term string.
                    if (myNode!=null) {
                        Integer termID=BingoTreeNode.getTermID((String)feature.getTerm());
                        if (termID!=null) {
                            Feature ff=(Feature)mappedFeatures.get(termID);
                            if (ff!=null)
                                sRow[2]=format.format(ff.getTF());
                            else
                                sRow[2]="not used";
                        } else
                            sRow[2]="not used";
                    }

                    featureTable.addRow(sRow);
                }
                it=null;
                format=null;
                features=null;

                // Shows the number of rows in the title, for example "(42 rows)" in the current
                // language.
                setTitle(lc.get("featureViewerTitle")+": ("+ (featureTable.getDataVector().size())+ " "+ lc.get("fVRows")+")");
            }
       }

      private void buildTable(String sClass, ArrayList features) {

              if (features==null || sClass==null)
                      return;
              // Any exception while adding rows is logged, and the rows already added stay in the
              // table.
              try {
                Object [] sRow;
                Iterator it=features.iterator();
            	   while (it.hasNext()) {
                     Feature feature = (Feature)it.next();

                     sRow = new Object[3];

                     sRow[0]=feature.getTerm();
                     featureTable.addRow(sRow);
                  }
               it=null;

               setTitle(lc.get("featureViewerTitle")+": ("+ (featureTable.getDataVector().size())+ " "+ lc.get("fVRows")+")");
             }
             catch (Exception any) {session.log(any);}
        }


        public void actionPerformed(ActionEvent e) {
                String cmd = e.getActionCommand();
                if (cmd == lc.get("ok")) {
                        super.dispose();
                }
      }
}
