package bingo.util;

import bingo.crawler.Classifier;
import bingo.db.DBInterface;
import bingo.svmlight.Feature;
import bingo.svmlight.NodeModel;
import bingo.svmlight.SVMTreeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.biojava.stats.svm.ItemValue;
import org.biojava.stats.svm.SVMClassifierModel;
import org.biojava.stats.svm.SVMKernel;
import org.biojava.stats.svm.SimpleSVMClassifierModel;
import org.biojava.stats.svm.SparseVector;
import org.biojava.stats.svm.tools.SVM_Light;

/**
 * A topic of the topic tree. The label is the path of the topic, e.g. "ROOT/Sport/Football"; the
 * root is labelled "ROOT". Every node holds its training documents and junk, the local features
 * (term number -> weight) read for its class and, below the root, the SVM model that decides
 * between it and its siblings. The root also holds the term mapping (term -> number) that is
 * shared by the whole tree.
 */
public class BingoTreeNode extends DefaultMutableTreeNode implements Classifier {

	/**
	 * All topics of the current tree by label. Filled when a tree is imported (BookmarkParser) or
	 * restored (restoreSerialization).
	 */
	public static HashMap<String, BingoTreeNode> allClasses = new HashMap<String, BingoTreeNode>();

	/**
	 * The full path, the key in allClasses; two nodes with the same label cannot both be found
	 * there.
	 */
	public String label;

	/**
	 * Class_ID of the topic in the database. Numbered in preorder from 1 (the root) when a tree is
	 * imported; 0 is left for documents without a topic.
	 */
	public int ID = 0;

	public ArrayList documents = new ArrayList();
	public ArrayList junk = new ArrayList();

	/**
	 * term (String) -> term number (Integer); kept on the root only.
	 */
	public HashMap termMapping = null;

	/**
	 * term number -> weight (Double) of the features selected for this topic.
	 */
	public HashMap localFeatures = null;

	/**
	 * Union of the children's local features: the feature space in which the children are
	 * told apart. Built by buildGlobalFeatures.
	 */
	public HashMap globalFeatures = null;

	/**
	 * Indicator terms of this topic and its subtopics, see loadIndicators.
	 */
	public HashSet indicators = null;

	/**
	 * Decides whether a document belongs to this node rather than to its siblings. It is applied
	 * to the document's vector in the parent's feature space (classMapping of the parent).
	 */
	public SVMClassifierModel classifier = null;

	/**
	 * Average SVM rank of the node's own documents, see calcAvgSVMScore.
	 */
	public double avgSVMScore = 0.0;

	/*
	 * The biojava model is not serializable: prepareSerialization keeps it in these fields and
	 * restoreSerialization builds it again.
	 */
	private SVMKernel modelKernel = null;
	/**
	 * modelItems and modelAlphas are parallel arrays of the same length, one entry per support
	 * item.
	 */
	private double modelThreshold = 0.0;
	private Object[] modelItems = null;
	private double[] modelAlphas = null;

	/**
	 * Transient, so a tree read back has no listener until registerListener is called again.
	 */
	private transient SVMTreeListener listener = null;

	public BingoTreeNode(String label) {
		// the tree view shows the last part of the path
		super(label.substring(label.lastIndexOf('/') + 1));
		this.label = label;
	}

	/***********************************************************************************/
	/* TOPICS                                                                          */
	/***********************************************************************************/

	/**
	 * Returns the topic with the given label, or null.
	 */
	public static BingoTreeNode getNode(String label) {
		// Null is answered directly rather than looked up as a key.
		if (label == null) return null;
		return allClasses.get(label);
	}

	/**
	 * Returns the ID of the topic with the given label, or 0 for an unknown label.
	 */
	public static int getID(String label) {
		BingoTreeNode node = getNode(label);
		if (node == null) return 0;
		return node.ID;
	}

	/**
	 * Numbers this tree in preorder from 1 and makes it the content of allClasses.
	 */
	void registerClasses() {
		// The root gets 1, and 0 stays free for documents without a topic.
		int id = 1;
		Enumeration e = preorderEnumeration();
		while (e.hasMoreElements()) {
			((BingoTreeNode) e.nextElement()).ID = id++;
		}
		fillClasses();
	}

	private void fillClasses() {
		// Nodes of a previous tree vanish; of two nodes with the same label, the later one in
		// preorder is kept.
		allClasses.clear();
		Enumeration e = preorderEnumeration();
		while (e.hasMoreElements()) {
			BingoTreeNode node = (BingoTreeNode) e.nextElement();
			allClasses.put(node.label, node);
		}
	}

	/***********************************************************************************/
	/* DOCUMENTS                                                                       */
	/***********************************************************************************/

	public void addDocument(BingoDocument bd) {
		// contains uses equals and scans the whole list.
		if (!documents.contains(bd)) documents.add(bd);
	}

	public void addJunk(BingoDocument bd) {
		if (!junk.contains(bd)) junk.add(bd);
	}

	public ArrayList getJunk() {
		return junk;
	}

	public void removeDocument(BingoDocument bd) {
		documents.remove(bd);
		junk.remove(bd);
	}

	/**
	 * Drops the documents and junk of this node and all nodes below.
	 */
	public void removeTrainingData() {
		Enumeration e = preorderEnumeration();
		while (e.hasMoreElements()) {
			BingoTreeNode node = (BingoTreeNode) e.nextElement();
			// New lists rather than clear, so lists already handed out by getJunk keep their
			// content.
			node.documents = new ArrayList();
			node.junk = new ArrayList();
		}
	}

	/**
	 * A copy of the node's own documents.
	 */
	public ArrayList getNodeDocuments() {
		return new ArrayList(documents);
	}

	/**
	 * The documents of this node and of all nodes below it.
	 */
	public ArrayList getPathDocuments() {
		ArrayList result = new ArrayList();
		Enumeration e = preorderEnumeration();
		// Own documents of every node in the subtree; junk is not included.
		while (e.hasMoreElements()) {
			result.addAll(((BingoTreeNode) e.nextElement()).documents);
		}
		return result;
	}

	/**
	 * Negative samples at this level: the own documents of the siblings and the node's junk.
	 */
	public ArrayList getOppositeDocuments() {
		// Only the siblings' own documents, not those of their subtopics; the root, having no
		// siblings, gets only its junk.
		ArrayList result = new ArrayList();
		Enumeration e = siblings();
		while (e.hasMoreElements()) {
			result.addAll(((BingoTreeNode) e.nextElement()).documents);
		}
		result.addAll(junk);
		return result;
	}

	/**
	 * Negative samples for whole paths: the path documents of the siblings and the node's junk.
	 */
	public ArrayList getOppositePathDocuments() {
		ArrayList result = new ArrayList();
		Enumeration e = siblings();
		while (e.hasMoreElements()) {
			result.addAll(((BingoTreeNode) e.nextElement()).getPathDocuments());
		}
		result.addAll(junk);
		return result;
	}

	private Enumeration siblings() {
		Vector result = new Vector();
		if (parent == null) return result.elements();
		Enumeration e = parent.children();
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			// Compared by identity, not equals.
			if (o != this) result.add(o);
		}
		return result.elements();
	}

	/**
	 * Sets avgSVMScore of every node below to the mean rank of its own documents (0 without
	 * documents).
	 */
	public void calcAvgSVMScore() {
		Enumeration e = preorderEnumeration();
		while (e.hasMoreElements()) {
			BingoTreeNode node = (BingoTreeNode) e.nextElement();
			double sum = 0.0;
			Iterator it = node.documents.iterator();
			while (it.hasNext()) {
				// Every document needs an SVM rank here; ranks 0.5 and 1.5 give 1.0.
				sum += ((BingoDocument) it.next()).getSvmRank().doubleValue();
			}
			node.avgSVMScore = node.documents.size() > 0 ? sum / node.documents.size() : 0.0;
		}
	}

	/***********************************************************************************/
	/* FEATURES                                                                        */
	/***********************************************************************************/

	/**
	 * Number of a term in the term mapping of the session's tree, or null.
	 */
	public static Integer getTermID(String term) {
		// Always the term mapping of the session's root, whichever tree this is called on.
		HashMap mapping = SessionBuffer.getRootNode().termMapping;
		if (mapping == null) return null;
		return (Integer) mapping.get(term);
	}

	/**
	 * Turns a feature vector (terms with TF) into features with term numbers, sorted by number.
	 * Terms that have no number are left out.
	 */
	public static Object[] documentMapping(Collection featureVector) {
		HashMap mapping = SessionBuffer.getRootNode().termMapping;
		if (featureVector == null || mapping == null) return new Object[0];
		ArrayList result = new ArrayList(featureVector.size());
		Iterator it = featureVector.iterator();
		while (it.hasNext()) {
			Feature f = (Feature) it.next();
			Integer id = (Integer) mapping.get(f.getTerm());
			// The TF is kept; only the term is replaced by its number.
			if (id != null) result.add(new Feature(id, f.getTF()));
		}
		Object[] mapped = result.toArray();
		// Sorted by Feature's natural order, so classMapping and getLightString see ascending term
		// numbers.
		Arrays.sort(mapped);
		return mapped;
	}

	/**
	 * Keeps the mapped features that lie in this node's feature space (globalFeatures) and
	 * normalizes their TF: by the sum for modelling type L1TF (relative TF), by the euclidean
	 * length otherwise.
	 */
	public Object[] classMapping(Object[] mappedFeatures) {
		if (mappedFeatures == null || globalFeatures == null) return new Object[0];
		ArrayList kept = new ArrayList(mappedFeatures.length);
		double sum = 0.0, squares = 0.0;
		for (int i = 0; i < mappedFeatures.length; i++) {
			Feature f = (Feature) mappedFeatures[i];
			// globalFeatures is keyed by term number, so only mapped features can match.
			if (globalFeatures.containsKey(f.getTerm())) {
				kept.add(f);
				sum += f.getTF();
				squares += f.getTF() * f.getTF();
			}
		}
		// TFs 1 and 3 become 0.25 and 0.75 with L1TF, 0.316 and 0.949 otherwise (length √10). With
		// nothing kept the norm is 0 but the loop below never runs.
		double norm = SessionBuffer.getInstance().getModellingType() == NodeModel.L1TF ? sum : Math.sqrt(squares);
		Object[] result = new Object[kept.size()];
		for (int i = 0; i < result.length; i++) {
			Feature f = (Feature) kept.get(i);
			result[i] = new Feature(f.getTerm(), f.getTF() / norm);
		}
		return result;
	}

	/**
	 * The features as an SVM light vector: "number:value number:value ...".
	 */
	public static String getLightString(Object[] features) {
		StringBuffer sb = new StringBuffer(features.length * 12);
		for (int i = 0; i < features.length; i++) {
			Feature f = (Feature) features[i];
			if (i > 0) sb.append(' ');
			// The SVM light format expects increasing feature numbers; the sorted input gives that
			// order.
			sb.append(f.getTerm()).append(':').append(f.getTF());
		}
		return sb.toString();
	}

	private static SparseVector toVector(Object[] features) {
		// parseExample reads a target value first, so a 0 is put in front; only the vector is
		// used.
		return SVM_Light.parseExample("0 " + getLightString(features)).getVector();
	}

	/**
	 * Weight of a term number among the node's local features, 0 if it is none of them.
	 */
	public double getLocalFeatureWeight(Comparable term) {
		if (localFeatures == null) return 0.0;
		Double w = (Double) localFeatures.get(term);
		if (w == null) return 0.0;
		return w.doubleValue();
	}

	/**
	 * Sets the global features of every node below: the union of its children's local features
	 * (the larger weight wins for a term found in more than one child).
	 */
	public void buildGlobalFeatures() {
		Enumeration e = preorderEnumeration();
		while (e.hasMoreElements()) {
			BingoTreeNode node = (BingoTreeNode) e.nextElement();
			// A leaf gets an empty map, so classMapping on a leaf always returns no features.
			node.globalFeatures = new HashMap();
			Enumeration c = node.children();
			while (c.hasMoreElements()) {
				BingoTreeNode child = (BingoTreeNode) c.nextElement();
				if (child.localFeatures == null) continue;
				Iterator it = child.localFeatures.keySet().iterator();
				while (it.hasNext()) {
					Object term = it.next();
					double w = child.getLocalFeatureWeight((Comparable) term);
					Double old = (Double) node.globalFeatures.get(term);
					// Weights 0.2 and 0.7 for the same term leave 0.7.
					if (old == null || old.doubleValue() < w) node.globalFeatures.put(term, new Double(w));
				}
			}
		}
	}

	/**
	 * Reads the indicator terms of every node below from the database.
	 */
	public void loadIndicators() {
		DBInterface dbi = DBInterface.getInstance();
		Enumeration e = preorderEnumeration();
		while (e.hasMoreElements()) {
			BingoTreeNode node = (BingoTreeNode) e.nextElement();
			node.indicators = dbi.getIndicators(node.ID);
		}
		// The interface is closed once, after all nodes are read.
		dbi.close();
	}

	/**
	 * With SessionBuffer.useIndicators, a node with indicators takes only documents that hold at
	 * least numIndicators of them (all of them if it has fewer).
	 */
	private boolean hasIndicators(BingoDocument bd) {
		// Without indicators a node places no restriction.
		if (!SessionBuffer.useIndicators || indicators == null || indicators.size() == 0) return true;
		// With numIndicators 3 and a node of 2 indicators, 2 must be found.
		int needed = Math.min(SessionBuffer.numIndicators, indicators.size());
		int found = 0;
		Iterator it = bd.getFeatureVector().iterator();
		// Stops as soon as enough are found.
		while (it.hasNext() && found < needed) {
			if (indicators.contains(((Feature) it.next()).getTerm())) found++;
		}
		return found >= needed;
	}

	/***********************************************************************************/
	/* CLASSIFICATION                                                                  */
	/***********************************************************************************/

	/**
	 * Rank of a document under this node's own model: its vector in the parent's feature space
	 * run through the classifier. 0 without a model or without features in that space.
	 */
	public Double validate(BingoDocument bd) {
		// The root has no parent space and no model, so it always ranks 0.
		if (classifier == null || parent == null) return new Double(0);
		Object[] mapped = bd.getMappedFeatures();
		// Mapped features stored with the document are used when present.
		if (mapped == null) mapped = documentMapping(bd.getFeatureVector());
		Object[] features = ((BingoTreeNode) parent).classMapping(mapped);
		if (features.length == 0) return new Double(0);
		return new Double(classifier.classify(toVector(features)));
	}

	/**
	 * Runs the document down from this node. At each node the document's vector in that node's
	 * feature space goes through the models of the children; the child with the highest positive
	 * score takes it and the descent goes on there. It stops at a leaf, when no child scores
	 * above 0, or when the document has no features in the node's space (reported to the
	 * listener as an exception unless SessionBuffer.ignoreNoSparse). The document gets the node
	 * reached and the score of the last step as SVM rank (0 if it stays here).
	 */
	public void classify(BingoDocument bd) {
		BingoTreeNode current = this;
		double rank = 0.0;
		Vector svmRanks = new Vector();
		try {
			// Mapped once; each level then projects the result into its own feature space.
			Object[] mapped = documentMapping(bd.getFeatureVector());
			while (!current.isLeaf()) {
				if (listener != null) listener.nodeChanged(current);
				Object[] features = current.classMapping(mapped);
				if (features.length == 0) {
					if (listener != null && !SessionBuffer.ignoreNoSparse)
						listener.handleException(new Exception("No SparseVector for " + current.label));
					break;
				}
				SparseVector vector = toVector(features);
				BingoTreeNode best = null;
				// Starting at 0 means only a positive score can win.
				double bestScore = 0.0;
				Enumeration e = current.children();
				while (e.hasMoreElements()) {
					BingoTreeNode child = (BingoTreeNode) e.nextElement();
					// A child without a model never takes a document.
					if (child.classifier == null) continue;
					double score = child.classifier.classify(vector);
					// A positive score without enough indicators is reported as notClassified.
					if (score > 0.0 && child.hasIndicators(bd)) {
						if (listener != null) listener.classified(score, child, child.label);
						// Strict >, so on equal scores the earlier child keeps the document.
						if (best == null || score > bestScore) {
							best = child;
							bestScore = score;
						}
					} else if (listener != null) {
						listener.notClassified(score, child, child.label);
					}
				}
				if (best == null) break;
				current = best;
				// rank is the score of the last step only; svmRanks holds every step.
				rank = bestScore;
				svmRanks.add(new Double(bestScore));
			}
		} catch (Exception e) {
			// After an exception the document still gets the node reached so far.
			if (listener != null) listener.handleException(e);
			else SessionBuffer.log(e);
		}
		bd.setNode(current);
		bd.setSvmRank(new Double(rank));
		if (listener != null) listener.finished(svmRanks, current, current.label);
	}

	public void registerListener(SVMTreeListener svm) {
		listener = svm;
	}

	/***********************************************************************************/
	/* SERIALIZATION                                                                   */
	/***********************************************************************************/

	/**
	 * Call before writing the tree: keeps each model of the tree in serializable fields and
	 * takes it off the node. restoreSerialization puts it back.
	 */
	public void prepareSerialization() {
		Enumeration e = preorderEnumeration();
		while (e.hasMoreElements()) {
			BingoTreeNode node = (BingoTreeNode) e.nextElement();
			if (node.classifier == null) continue;
			node.modelKernel = node.classifier.getKernel();
			node.modelThreshold = node.classifier.getThreshold();
			int n = node.classifier.itemAlphas().size();
			node.modelItems = new Object[n];
			node.modelAlphas = new double[n];
			Iterator it = node.classifier.itemAlphas().iterator();
			for (int i = 0; it.hasNext(); i++) {
				ItemValue iv = (ItemValue) it.next();
				node.modelItems[i] = iv.getItem();
				node.modelAlphas[i] = iv.getValue();
			}
			// Without classifiers the tree cannot classify until restoreSerialization runs.
			node.classifier = null;
		}
	}

	/**
	 * Call after writing or reading the tree: builds the models kept by prepareSerialization
	 * again and makes this tree the content of allClasses.
	 */
	public void restoreSerialization() {
		Enumeration e = preorderEnumeration();
		while (e.hasMoreElements()) {
			BingoTreeNode node = (BingoTreeNode) e.nextElement();
			// Nodes without a stored model keep their classifier as it is.
			if (node.modelItems == null) continue;
			SimpleSVMClassifierModel model = new SimpleSVMClassifierModel(node.modelKernel);
			model.setThreshold(node.modelThreshold);
			for (int i = 0; i < node.modelItems.length; i++) {
				model.addItemAlpha(node.modelItems[i], node.modelAlphas[i]);
			}
			node.classifier = model;
			// Cleared so a second call does not rebuild the models again.
			node.modelKernel = null;
			node.modelItems = null;
			node.modelAlphas = null;
		}
		// IDs are not renumbered here; the numbers read with the tree stay.
		fillClasses();
	}
}
