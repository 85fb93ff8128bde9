package bingo.db;

import bingo.base.BaseFrame;
import bingo.crawler.handler.UrlVerifier;
import bingo.util.BingoDocument;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTable;

/**
 * This thread collects documents from the selected table rows and refreshes the base frame.
 */
public class DBToBaseThread extends Thread {
	/** The baseFrame that documents are added to */
	private BaseFrame baseFrame;
	
	/** The documents to be added */
	private Vector vURLs;

    /**
     * Reads the selected rows by the columns of DBFrame's table: 1 is the URL, 2 the node, 6 the
     * SVM rank and 9 the content type. A rank that does not parse stays 0.
     */
    public DBToBaseThread( BaseFrame bf, JTable table)
    {
    	baseFrame = bf;
    	vURLs = new Vector();
    	int[] rows = table.getSelectedRows();
        for(int i=0;i<rows.length;i++){
            String sURL = (String)(table.getValueAt(rows[i],1));
            String sNode = (String)(table.getValueAt(rows[i],2));
            String mime = (String)(table.getValueAt(rows[i],9));
            Double d = new Double(0);
            try{ d =new Double( Double.parseDouble((String)(table.getValueAt(rows[i],6))));}catch(NumberFormatException ne){}
            BingoDocument tmp = UrlVerifier.string2BingoDocument(sURL);
            // A URL that does not convert is skipped; later selected rows are still collected.
            if(tmp==null)
            	continue;
            tmp.setNode(BingoDocument.stringToNode(sNode));
            tmp.setContentType(mime);
            tmp.setSvmRank(d);
         	vURLs.add(tmp);
         	tmp = null;
        }
    }
    /**
     * Uses the given vector as the document list.
     */
    public DBToBaseThread( BaseFrame bf, Vector vURLs)
    {
    	baseFrame = bf;
    	this.vURLs = vURLs;
    }
    
    public void run() {
        Enumeration enumeration = vURLs.elements();
        while (enumeration.hasMoreElements()) {
            baseFrame.addNewTableEntry((BingoDocument) enumeration.nextElement());
        }
        // The base frame is refreshed once, after all documents have been added.
        baseFrame.refreshTable();
    }
}
