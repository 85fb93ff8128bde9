/*
 * A non-modal dialog for filing a typed URL under a category chosen from a tree. The tree shares
 * the parent frame's tree model, and its selection listener stores the chosen node in a field that
 * insertURL later reads. On Insert, the text is converted into a BingoDocument and attached to
 * that node. A FeatureDialog is then opened for the new document, the dialog closes, and the
 * parent frame rebuilds its tree from the session's root node.
 */
package bingo.base;

import bingo.crawler.handler.UrlVerifier;
import bingo.language.LanguageConstants;
import bingo.util.BINGODesktop;
import bingo.util.BingoDocument;
import bingo.util.BingoTreeNode;
import bingo.util.SessionBuffer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

public class BaseDialog 
	extends JDialog 
	implements ActionListener
{
    /**
     * Shared by all instances. It supplies the button labels, and a JButton's action command
     * defaults to its label, so actionPerformed tests commands against these same lookups.
     */
    private static LanguageConstants lc = LanguageConstants.getInstance();
    private SessionBuffer session = SessionBuffer.getInstance();
    private JButton ok =  new JButton(lc.get("insert"));
    private JButton cancel = new JButton(lc.get("cancel"));
    private JTextField text1 = new JTextField(30);
    private JScrollPane treePane;

    /**
     * Buttons used as captions beside the URL field and the category tree.
     */
    private JButton label1 = new JButton(" " + lc.get("baseDialogURL")+" ");
    private JButton label2 = new JButton("<" + lc.get("baseDialogCategory")+ ">");
    private JPanel panel1 = new JPanel();
    private JTree tree;
    private DefaultTreeModel treeModel;

    //MAIN FRAME
    private BaseFrame parentFrame;

    /**
     * Category last selected in the tree. It stays null until something is selected, or when the
     * selection is cleared, and insertURL refuses to insert while it is null.
     */
    private BingoTreeNode node;

    private static String dialogTitle = lc.get("baseDialogTitle");


    public BaseDialog(BaseFrame parentFrame) {
	super(BINGODesktop.getInstance(), dialogTitle,false);

	this.parentFrame = parentFrame;
	setSize(500,300);

	JSplitPane splitPane2;
	JSplitPane twosplitPane;
	JSplitPane splitPane;

	Container content = getContentPane();
	content.setLayout(new BorderLayout());

	// TREE MODEL
	this.treeModel = parentFrame.getTreeModel();
	// Because the model is shared, this tree shows the same category nodes as the parent frame.
	this.tree = new JTree(treeModel);
	// Single selection guarantees that a single category becomes the target of the insert.
	tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);


	//TREE LISTENER
	tree.addTreeSelectionListener(new TreeSelectionListener() {
		public void valueChanged(TreeSelectionEvent e) {
		    // remember the selected category node, or null if the selection is empty
		    node = (BingoTreeNode) tree.getLastSelectedPathComponent();
		    if (node == null) return;
		}
	    });
	this.treePane = new JScrollPane(tree);


	splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	splitPane.setDividerSize(5);
	splitPane.setContinuousLayout(true);
	splitPane.setTopComponent(text1); //TextField - URL
	splitPane.setBottomComponent(treePane);
	// A 35-pixel divider keeps the URL field as a thin strip above the tree, level with label1 in
	// the left column.
	splitPane.setDividerLocation(35);

	text1.setBackground(Color.gray);
	text1.setForeground(Color.white);
	treePane.setBackground(Color.gray);
	treePane.setForeground(Color.white);

	twosplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	twosplitPane.setDividerSize(5);
	twosplitPane.setContinuousLayout(true);
	twosplitPane.setTopComponent(label1);
	twosplitPane.setBottomComponent(label2);
	twosplitPane.setDividerLocation(35);

	splitPane2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	splitPane2.setDividerSize(5);
	splitPane2.setContinuousLayout(true);
	splitPane2.setLeftComponent(twosplitPane);
	splitPane2.setRightComponent(splitPane);
	// The left column of captions is 120 pixels wide.
	splitPane2.setDividerLocation(120);

	// ok and cancel
	panel1.setLayout(new FlowLayout());
	panel1.add(ok);
	panel1.add(cancel);


	content.add(splitPane2,BorderLayout.CENTER);
	content.add(panel1,BorderLayout.SOUTH);

	ok.addActionListener(this);
	label1.addActionListener(this);
	label2.addActionListener(this);
	cancel.addActionListener(this);

	setLocationRelativeTo(parentFrame); 

    }

    public String getURL(){
	return text1.getText();
    }

    public void setSelectedIndex(int i){
    }

    /**
     * Any exception from the insert path is logged to the session instead of reaching the Swing
     * event thread.
     */
    public void actionPerformed(ActionEvent e) {
	String cmd = e.getActionCommand();
	try {	   
	    if(cmd == lc.get("cancel")){
		    // Clearing the field means a reopened dialog starts empty.
		    text1.setText("");
			super.dispose();
	    }else if (cmd == lc.get("insert")){
		insertURL();
	    }
	}catch(Exception ex){
	    session.log(ex);
	}

    }

    /**
     * Returns false and adds nothing when the field is empty, the text does not convert to a
     * document or no category is selected (a message then asks for one); returns true after the
     * document is attached to the selected category node.
     */
    public boolean insertURL(){

	if (session==null) return false;

	String url = text1.getText();
	if (url!=null && url.length()>0){
	    // A null result means the text could not be turned into a document, and the method returns
	    // false.
	    BingoDocument bd = UrlVerifier.string2BingoDocument(url);
	    url =null;
	    if(bd!=null){
		if(node==null){
		    // The warning shows the category caption followed by a question mark, prompting the
		    // user to pick one.
		    JOptionPane.showMessageDialog(this, lc.get("baseDialogCategory")+"?", dialogTitle, JOptionPane.WARNING_MESSAGE);
		    return false;
		}
		bd.setNode(node);
		bd.setStatus('B');
		// The content type is guessed from the file part of the document's URL.
		bd.setContentType(UrlVerifier.guessContentTypeFromName(bd.getUrl2r().getURL().getFile()));
		// The title is the raw text typed in the field, so a new entry is titled with its URL.
		bd.setTitle(text1.getText());
		node.addDocument(bd);

		// FeatureDialog takes a Vector of documents; here it holds only the one just added.
		Vector newURLs = new Vector();	
		newURLs.addElement(bd);
		FeatureDialog fd = new FeatureDialog(BINGODesktop.getInstance(), newURLs);
		fd.setRemoveFlag(false);
		fd.setVisible(true);

		// The dialog closes before the parent frame rebuilds its tree from the session's root
		// node.
		super.dispose();

		// UPDATE TREE
		parentFrame.updateTree(session.getRootNode());
			
		super.dispose();
		return true;

	    }else{
		return false;
	    }
	}
	return false;
    }

}
