package bingo.util;

import bingo.db.DBInterface;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class BingoFeatureReader {
	private SessionBuffer session = null;

	private BingoTreeNode rootNode = null;

	private Statement readStmt = null;

	private ResultSet readSet = null;

	private int featuresPerClass = 500;

	private DBInterface dbinterface;

	private HashMap featureSpace = null;

	private String query = null;

	public BingoFeatureReader() {
		session = SessionBuffer.getInstance();
		rootNode = session.getRootNode();
		featuresPerClass = session.getFeaturesPerClass();
		init();
	}

	public void init() {
		if (rootNode == null)
			return;

		try {
			if (!session.dbConnect)
				return;
			dbinterface = DBInterface.getInstance();
			readStmt = dbinterface.getStatement();
		} catch (Exception e) {
			session.log(e);
		}
	}

	/**
	 * Does nothing when init left dbinterface null: no root node, no DB connection, or a failure
	 * while connecting. Otherwise it reads the top features of each "ROOT/" class, numbers all
	 * terms, and stores per-node maps keyed by those numbers.
	 */
	public void importClassFeatures() throws Exception {
		if (dbinterface == null)
			return;
		if (rootNode == null)
			return;
		// read all classes with Name and Class_ID from table Classes from db
		HashMap allClasses = this.readAllClasses();

		HashSet allTerms = new HashSet(allClasses.size() * featuresPerClass);

		featureSpace = new HashMap(allClasses.size());
		Iterator it = allClasses.entrySet().iterator();

		while (it.hasNext()) {

			Map.Entry entry = (Map.Entry) it.next();
			String className = (String) entry.getKey();
			Integer classID = (Integer) entry.getValue();

			// XXX always read the features? normally only read them when needed

			// also do not read features for unclassified nodes
			if (!className.startsWith("ROOT/"))
				continue;

			query = "select term, MI from ClassFeatures where class_ID = " + classID.toString()
					+ " ORDER BY MI DESC";

			readSet = readStmt.executeQuery(query);
			query = null;

			HashMap terms = new HashMap(featuresPerClass);
			// Rows arrive in descending MI, so at most the featuresPerClass strongest terms are
			// kept. If a term repeats within a class, the later, lower weight wins but still uses
			// up a slot.
			for (int count = 0; readSet.next() && count < featuresPerClass; count++) {
				String term = readSet.getString(1);
				Double weight = new Double(readSet.getDouble(2));

				terms.put(term, weight);
			}
			readSet.close();
			readSet = null;

			featureSpace.put(className, terms);

			// collect the terms of all classes, without duplicates
			allTerms.addAll(terms.keySet());

			className = null;
			classID = null;
			entry = null;
		}

		it = null;
		// The statement and connection are closed here, so a second import or readAllClasses call
		// on this reader needs init() first.
		readStmt.close();
		readStmt = null;
		// Ends the connection and its open read, which would keep the class tables locked
		// against DDL such as indexDrop.
		dbinterface.close();

		// Int <---> word
		HashMap mapping = new HashMap(allTerms.size());
		// Ids start at 1 and follow HashSet iteration order. Each term's number is shared by all
		// classes but can differ between runs.
		int count = 1;

		it = allTerms.iterator();
		while (it.hasNext()) {
			mapping.put(it.next(), new Integer(count++));
		}
		it = null;
		allTerms = null;

		// save the mapping to the tree nodes
		rootNode.termMapping = mapping;

		HashMap features = new HashMap(featureSpace.size());

		it = featureSpace.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String klasse = (String) entry.getKey();
			HashMap terms = (HashMap) entry.getValue();

			// new feature HashMap
			HashMap newterms = new HashMap(terms.size());

			Iterator termIterator = terms.entrySet().iterator();
			while (termIterator.hasNext()) {
				Map.Entry myterm = (Map.Entry) termIterator.next();

				String term = (String) myterm.getKey();

				newterms.put(mapping.get(term), myterm.getValue());

				term = null;
				myterm = null;
			}

			features.put(klasse, newterms);

			termIterator = null;
			terms = null;
			klasse = null;
			entry = null;
			newterms = null;
		}

		it = null;
		featureSpace = null;

		it = features.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String klasse = (String) entry.getKey();
			HashMap terms = (HashMap) entry.getValue();

			// Each imported class name is expected to resolve to a tree node.
			BingoTreeNode node = BingoTreeNode.getNode(klasse);
			node.localFeatures = terms;

			entry = null;
			klasse = null;
			terms = null;
			node = null;
		}

		it = null;
		features = null;

		// Runs only after every imported class node has its localFeatures.
		rootNode.buildGlobalFeatures();
		session.log("Import Class Features: done", 3);
	}

	/*
	 * <b>public HashMap readAllClasses():</b> returns HashMap where keys = classnames (Classes.Name) 
	 * and values = classIDs (Classes.Class_ID)
	 */
	public HashMap readAllClasses() throws Exception {
		// Requires the statement opened by init. Duplicate names keep the last Class_ID read.
		HashMap allClasses = new HashMap();
		readSet = readStmt.executeQuery("SELECT Name, Class_ID FROM Classes");

		while (readSet.next()) {
			String key = readSet.getString(1);
			Integer value = new Integer(readSet.getInt(2));

			allClasses.put(key, value);
		}

		readSet.close();
		readSet = null;

		return allClasses;
	}

}
