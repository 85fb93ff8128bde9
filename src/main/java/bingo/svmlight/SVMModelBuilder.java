/*
 * Trains one SVM model for each child node of the session's topic tree and stores it in that
 * child's classifier field. buildAllModels sets the order of the steps. First, every document
 * under the root gets its features mapped into the root's space. Then models are built depth-first
 * from the root, and each training document is re-scored through its own node, with the scores
 * averaged per node and optionally stored in the database. Finally the mapped features are
 * cleared. Each model comes from an external run: samples are written to a file, train.bat learns
 * from it, and the resulting model file is read back. Every call to the optional listener checks
 * it for null first.
 */
package bingo.svmlight;

import bingo.db.DBInterface;
import bingo.util.BingoDocument;
import bingo.util.BingoTreeNode;
import bingo.util.SessionBuffer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import org.biojava.stats.svm.SVMClassifierModel;
import org.biojava.stats.svm.tools.SVM_Light;

public class SVMModelBuilder implements ModelBuilder {

  private SessionBuffer session;
  private BingoTreeNode rootNode = null;
  private SVMModelListener listener = null;
  /**
   * This and justAtLevel are read from the session when the builder is created, so later session
   * changes don't reach an existing builder.
   */
  private double dThreshold = SessionBuffer.dThreshold;
  /**
   * When true, positives are a node's own documents and negatives its opposite documents; when
   * false, the path documents of each side are used instead.
   */
  private boolean justAtLevel = SessionBuffer.getObeyLevel();
  /**
   * Counts children visited across the whole recursion and feeds the listener's progress bar;
   * buildAllModels resets it.
   */
  private int nodeCounter = 0;

  /**
   * SVM-light labels for the training lines; the trailing space separates the label from the
   * features.
   */
  public static String plusOne = "+1 ";
  public static String minusOne = "-1 ";
  public static String NO_IDF = "Keine IDF/Feature-Tabelle für: ";
  
  // default constructor
  public SVMModelBuilder() {
    session = SessionBuffer.getInstance();
    rootNode = SessionBuffer.getRootNode();
    justAtLevel = SessionBuffer.getObeyLevel();
    dThreshold = SessionBuffer.dThreshold;
  }

	/**
	 * Called by buildAllModels after every model is built; re-scores each document under the root
	 * with its own node's validate, then averages the scores per node.
	 */
	public void classifyTrainingSamples() {
		if (listener != null)
			listener.message("Classify training samples");
		ArrayList allDocs = rootNode.getPathDocuments();
		Iterator it = allDocs.iterator();
		
		// Classify all trainings samples through constructed models
		while (it.hasNext()) {
			BingoDocument bd = (BingoDocument) it.next();
			BingoTreeNode node = bd.getNode();
			if (node != null)
				bd.setSvmRank(node.validate(bd));
			// Logged at level 5 for every document, including those without a node.
			session.log(bd.getStatus()+" : "+bd.getSvmRank(), 5);
		}
		it = null;
		
		// Calculate the average SVM-ranking for all nodes in the topic-tree
		rootNode.calcAvgSVMScore();
		
		// Store all updated SVM-ranks in database (if dbConnect)
		if (session.dbConnect) {
			if (listener!=null) listener.message("Store updated scores");
			DBInterface dbinterface = DBInterface.getInstance();	      
			it = allDocs.iterator();
			while (it.hasNext()) {
				BingoDocument bd = (BingoDocument) it.next();
				Double svmrank = bd.getSvmRank();
				long id = bd.getId();
				// Documents without a node kept their old rank above, so they are not stored.
				if (bd.getNode() == null) continue;
				String klasse = bd.getNode().label;
				// Stores the rank under the document id, together with its node's label as the
				// class.
				dbinterface.updateSVMResult(id, klasse, svmrank);
			}
		}
		allDocs =null;
	}
  
  /**
   * Mapped features are set first because buildModel reads them, and they are cleared only after
   * the training samples are re-scored; finished is sent last.
   */
  public void buildAllModels() {
    initFeatures();
    nodeCounter = 0;
    buildNodeModels(rootNode);
    classifyTrainingSamples();
    deleteFeatures();
    if (listener != null) 
    	listener.finished("FERTIG");
  }

	/**
	 * Projects each document's raw feature vector with the root's documentMapping; buildModel
	 * later projects these again with a node's classMapping.
	 */
	public void initFeatures() {
		// extend document features
		ArrayList allDocs = rootNode.getPathDocuments();
		Iterator it = allDocs.iterator();
		while (it.hasNext()) {
			BingoDocument bd = (BingoDocument) it.next();
			Collection featureVector = bd.getFeatureVector();
			bd.setMappedFeatures(rootNode.documentMapping(featureVector));
		} // while
		it = null;
		allDocs = null;		
	}

	/**
	 * Sets the mapped features of every document under the root to null, freeing them after a
	 * build.
	 */
	public void deleteFeatures(){
		// cut off all other document features
		ArrayList allDocs = rootNode.getPathDocuments();
		Iterator it = allDocs.iterator();
		while (it.hasNext()) {
			BingoDocument bd = (BingoDocument) it.next();
			bd.setMappedFeatures(null);
		} // while
		it = null;
		allDocs = null;		
	}
	
  /**
   * Works depth-first: each child of node gets a model trained from its positive and negative
   * samples, and then that child's own children are handled. A child lacking positives or
   * negatives gets a null classifier, and its subtree is not visited.
   */
  public void buildNodeModels(BingoTreeNode node) {

  	if (node == null) {return;}
  	if (node.isLeaf()) {return;}
  	
    Enumeration enumeration = node.children();
    while (enumeration.hasMoreElements()) {
      // Counted before the child is taken and reported with the parent. For a root whose first of
      // three children has two children, barChanged gets 1 with root, then 2 and 3 with that
      // child, then 4 and 5 with root.
      nodeCounter++;
      if (listener != null) {
        listener.barChanged(nodeCounter, node);
      }

      BingoTreeNode child = (BingoTreeNode) enumeration.nextElement();

      if (listener != null) {
        listener.nodeChanged(child);
      }

      ArrayList posDocs = null;  
      ArrayList negDocs = null;  
      if (justAtLevel) {
        posDocs = child.getNodeDocuments();
        negDocs = child.getOppositeDocuments();
      } else {
        posDocs = child.getPathDocuments();
        negDocs = child.getOppositePathDocuments(); 
      }

      // There are no documents in the current node to build a model
      if (posDocs == null || posDocs.size() <= 0) {
        if (listener != null)
          listener.warning("no POS samples, skipped");
        child.classifier = null;
      }
      // There are no documents in the current node to build a model
      if (negDocs == null || negDocs.size() <= 0) {
        if (listener != null)
          listener.warning("no NEG samples, skipped");
        child.classifier = null;
      }
      
      if (negDocs != null && posDocs != null && 
          negDocs.size() > 0 && posDocs.size() > 0) {

				if (listener != null)
					listener.message("POS: " + posDocs.size() + "   NEG: " + negDocs.size());
        SVMClassifierModel model = null;
        try {
					// The parent node is passed, so samples are projected with the parent's
					// classMapping.
					model = buildModel(node, posDocs, negDocs);
					if (model != null)
						model.setThreshold(dThreshold);
				} catch (Exception e) {
					// When training fails, the exception is logged and reported and the child's
					// classifier becomes null, yet recursion still goes into the child.
					session.log(e);
					if (listener != null) 
						listener.handleException(e);
				}
        
        child.classifier = model;
        model = null;
        buildNodeModels(child);
      } // building model
    } // while
    enumeration = null;
  }

  /**
   * Returns null when node or either list is null, or when both lists are empty; otherwise returns
   * the model read from the file that train.bat writes.
   */
  public SVMClassifierModel buildModel(BingoTreeNode node, ArrayList posDocs, ArrayList negDocs) throws Exception {

    if (node == null || posDocs == null || negDocs == null)
      return null;

    if (posDocs.size() + negDocs.size() <= 0)
      return null;

    String separator = System.getProperty("file.separator");
    String workDir = System.getProperty("user.dir");
    String expdir = "temp";
		String path = workDir+ separator+ expdir+ separator;
		// Names the files from the two sample counts: for example, 12 positives and 30 negatives
		// give temp/svm_12_30 under the working directory, with .dat, .mod and .out endings.
		String filename = path+"svm_"+posDocs.size()+"_"+negDocs.size();
    Iterator it = null;        
    File file = null;
    
    String dat_filename = filename + ".dat";
		file = new File(dat_filename);
		// Delete if an older file still exists
		if (file.exists())
			file.delete();
		FileWriter fos = new FileWriter(dat_filename);
		BufferedWriter bos = new BufferedWriter(fos);

    // Iterate all documents to build up data vectors
		ArrayList allDocs = new ArrayList(posDocs.size() + negDocs.size());
		allDocs.addAll(posDocs);
		allDocs.addAll(negDocs);
		
    it = allDocs.iterator();
    int posCount = 0;
    int negCount = 0;
    while (it.hasNext()) {
      
      BingoDocument bd = (BingoDocument) it.next();
    	// Documents whose projection is null or empty are left out of the file.
    	Object[] features = node.classMapping(bd.getMappedFeatures());
    	
    	if (features != null && features.length>0) {
				String sample =	BingoTreeNode.getLightString(features);
				// store documents class and mark as POS oder NEG
				if (posDocs.contains(bd)) {
					posCount++;
					sample = plusOne + sample;
				}
				else {
					negCount++;
					sample =  minusOne + sample;
				}
				bos.write(sample + "\n");
				sample =null;
    	}
    }

    it = null;
    allDocs = null;
    
    // The data file must be complete and closed before train.bat reads it.
    bos.flush();
    fos.flush();
    bos.close();
    fos.close();
    bos = null;
    fos = null;
    file =null;

    // SVM_Light-Trainer verwenden
		String mod_filename = filename + ".mod";
		String out_filename = filename + ".out";
		Runtime rt = Runtime.getRuntime();
		// An argument list, so that paths with spaces stay whole.
		String[] command = {path+ "train.bat", path, dat_filename, mod_filename, out_filename};
		session.log(String.join(" ", command), 3);
		// train.bat runs the learner on this program's class path, passed as BINGO_CLASSPATH and
		// taken from where the classes were loaded (under mvn exec:java the JVM's class path is
		// Maven's own): the learner sits next to this class, the SVM classes in biojava.
		ArrayList env = new ArrayList();
		Iterator envIt = System.getenv().entrySet().iterator();
		while (envIt.hasNext()) env.add(envIt.next().toString());
		env.add("BINGO_CLASSPATH=" + new File(SVMModelBuilder.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				+ File.pathSeparator + new File(SVM_Light.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
		Process prozess = rt.exec(command, (String[]) env.toArray(new String[0]));
		InputStream stdout = prozess.getInputStream();
		InputStreamReader isr = new InputStreamReader(stdout);
		BufferedReader br = new BufferedReader(isr);
		// The script's output is read to its end so that a full pipe cannot block the script
		// before waitFor.
		String line = null;
		while ((line = br.readLine()) != null) {};
		line = null;
		isr = null;
		stdout = null;
		// The model file is read only after the script has exited.
		prozess.waitFor();
		prozess.getInputStream().close();
		prozess.getOutputStream().close();
		prozess.getErrorStream().close();
		prozess =null;
		command =null;
		rt = null;
		out_filename = null;
		dat_filename = null;
		// Liesen der erzeugten Datei in ein SVMClassifierModel
		SVMClassifierModel result = SVM_Light.readModelFile(mod_filename);
		mod_filename = null;
		
		// Aufräumen
		rt = Runtime.getRuntime();
		// clean.bat gets only the temp directory and runs with this process's environment, without
		// BINGO_CLASSPATH.
		command = new String[] {path+ "clean.bat", path};
		prozess = rt.exec(command);
		stdout = prozess.getInputStream();
		isr = new InputStreamReader(stdout);
		br = new BufferedReader(isr);
		line = null;
		while ((line = br.readLine()) != null) {};
		line = null;
		isr = null;
		stdout = null;
		prozess.waitFor();
		prozess.getInputStream().close();
		prozess.getOutputStream().close();
		prozess.getErrorStream().close();
		prozess =null;
		command =null;
		rt = null;
		return result;
  }

  /**
   * Only one listener is kept; a later call replaces it.
   */
  public void registerListener(SVMModelListener l) {
    listener = l;
  }
}
