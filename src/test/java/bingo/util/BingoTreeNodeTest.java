/*
 * Builds a small topic tree of ROOT, Astronomy and Cooking with hand-set term ids and feature
 * weights. Each topic gets three training pages of weight-1.0 terms and a linear SMO model. The
 * tests then cover mapping to numbered sparse vectors, classification with listener events, a
 * zipped round trip, and removing training data. buildTree runs before every test and installs the
 * tree as the session root before the static lookups such as getNode and getTermID are used.
 */
package bingo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import bingo.svmlight.Feature;
import bingo.svmlight.SVMTreeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.biojava.stats.svm.LinearKernel;
import org.biojava.stats.svm.SMOTrainer;
import org.biojava.stats.svm.SimpleSVMTarget;
import org.biojava.stats.svm.tools.SVM_Light;
import org.junit.Before;
import org.junit.Test;

public class BingoTreeNodeTest {

	/**
	 * Rebuilt before every test, so no test sees another's changes.
	 */
	private BingoTreeNode root, astro, cook;

	/**
	 * Every term gets weight 1.0. A null node leaves the document unattached, which is how the
	 * pages to be classified are made.
	 */
	private static BingoDocument doc(String url, BingoTreeNode node, String... terms) {
		BingoDocument bd = new BingoDocument(url, node);
		LinkedList fv = new LinkedList();
		for (String t : terms) fv.add(new Feature(t, 1.0));
		bd.setFeatureVector(fv);
		if (node != null) node.addDocument(bd);
		return bd;
	}

	/**
	 * Arguments alternate key, value; an odd count fails on pairs[i + 1].
	 */
	private static HashMap weights(Object... pairs) {
		HashMap map = new HashMap();
		for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
		return map;
	}

	/** Trains the model of a child as SVMModelBuilder does, but with biojava's SMO trainer. */
	private void train(BingoTreeNode child) {
		// Positives are the child's path documents, negatives its opposite path documents.
		SimpleSVMTarget target = new SimpleSVMTarget();
		add(target, child.getPathDocuments(), 1.0);
		add(target, child.getOppositePathDocuments(), -1.0);
		SMOTrainer trainer = new SMOTrainer();
		trainer.setC(10);
		trainer.setEpsilon(1e-6);
		child.classifier = trainer.trainModel(target, new LinearKernel(), null);
	}

	private void add(SimpleSVMTarget target, List docs, double label) {
		for (Iterator it = docs.iterator(); it.hasNext();) {
			// Features go through documentMapping, then into the root's feature space via
			// classMapping. This is the mapping the zipped-tree test applies to its probe.
			Object[] features = root.classMapping(BingoTreeNode.documentMapping(((BingoDocument) it.next()).getFeatureVector()));
			// The leading "0 " is a placeholder label, so the SVM-light line parses into an
			// example whose vector is kept.
			target.addItemTarget(SVM_Light.parseExample("0 " + BingoTreeNode.getLightString(features)).getVector(), label);
		}
	}

	@Before
	public void buildTree() {
		root = new BingoTreeNode("ROOT");
		astro = new BingoTreeNode("ROOT/Astronomy");
		cook = new BingoTreeNode("ROOT/Cooking");
		root.add(astro);
		root.add(cook);
		root.registerClasses();
		SessionBuffer.getInstance().setRootNode(root);

		// Term ids are star 1, planet 2, bread 3, soup 4, comet 5; the localFeatures maps below
		// are keyed by these ids.
		root.termMapping = weights("star", 1, "planet", 2, "bread", 3, "soup", 4, "comet", 5);
		astro.localFeatures = weights(1, 0.9, 2, 0.8, 5, 0.5);
		cook.localFeatures = weights(3, 0.9, 4, 0.7);
		root.buildGlobalFeatures();

		doc("a/1", astro, "star", "planet");
		doc("a/2", astro, "star", "comet");
		// "other" has no term id and drops out when mapped.
		doc("a/3", astro, "planet", "comet", "other");
		doc("c/1", cook, "bread", "soup");
		doc("c/2", cook, "bread");
		doc("c/3", cook, "soup", "star");
		// Both topics' documents must be added before training, because each child's negatives
		// include the other topic's pages.
		train(astro);
		train(cook);
	}

	@Test
	public void documentsAreMappedToNumberedSparseVectors() {
		// "unknown" has no id and is dropped; star (1) and soup (4) remain, sorted by id, each at
		// 1.0.
		Object[] mapped = BingoTreeNode.documentMapping(doc("x", null, "soup", "unknown", "star").getFeatureVector());
		assertEquals("1:1.0 4:1.0", BingoTreeNode.getLightString(mapped));
		// L1TF (modellingType 0): relative term frequency within the node's feature space
		assertEquals("1:0.5 4:0.5", BingoTreeNode.getLightString(root.classMapping(mapped)));
		assertEquals(0, astro.classMapping(mapped).length);
		assertEquals(Integer.valueOf(4), BingoTreeNode.getTermID("soup"));
		assertEquals(0.9, astro.getLocalFeatureWeight(1), 0.0);
		// A feature id without a local weight gives 0.0.
		assertEquals(0.0, astro.getLocalFeatureWeight(3), 0.0);
	}

	@Test
	public void classifyPutsTheDocumentUnderTheTopicWhoseModelAcceptsIt() {
		final List events = new ArrayList();
		root.registerListener(new SVMTreeListener() {
			public void classified(double rank, DefaultMutableTreeNode node, String method) { events.add("+" + method); }
			public void notClassified(double rank, DefaultMutableTreeNode node, String method) { events.add("-" + method); }
			public void nodeChanged(DefaultMutableTreeNode n) {}
			public void finished(Vector svmRanks, DefaultMutableTreeNode node, String comment) { events.add("=" + comment); }
			public void handleException(Exception e) { events.add("!" + e.getMessage()); }
		});

		BingoDocument space = doc("new/1", null, "planet", "star", "star");
		root.classify(space);
		assertSame(astro, space.getNode());
		assertTrue(space.getSvmRank() > 0);
		// Events arrive as the accepted child, then the rejected child, then finished with the
		// label of the chosen node.
		assertEquals("[+ROOT/Astronomy, -ROOT/Cooking, =ROOT/Astronomy]", events.toString());
		assertEquals(space.getSvmRank(), astro.validate(space));

		BingoDocument kitchen = doc("new/2", null, "soup", "bread");
		root.classify(kitchen);
		assertSame(cook, kitchen.getNode());

		events.clear();
		// "weather" has no term id, so no sparse vector can be built at the root.
		BingoDocument nothing = doc("new/3", null, "weather");
		root.classify(nothing);
		assertSame(root, nothing.getNode());
		assertEquals(0.0, nothing.getSvmRank(), 0.0);
		// The exception goes to handleException, finished still fires, and the page stays at the
		// root with rank 0.0.
		assertEquals("[!No SparseVector for ROOT, =ROOT]", events.toString());
	}

	@Test
	public void zippedTreeKeepsTopicsDocumentsAndModels() throws Exception {
		File file = File.createTempFile("tree", ".zip");
		file.deleteOnExit();
		BingoDocument probe = doc("new/4", null, "comet", "planet");
		// Scored before serialization, for comparison with the read-back tree.
		double astroScore = astro.classifier.classify(SVM_Light.parseExample("0 "
				+ BingoTreeNode.getLightString(root.classMapping(BingoTreeNode.documentMapping(probe.getFeatureVector())))).getVector());

		// prepareSerialization strips the classifiers, so writing must happen between it and
		// restoreSerialization. Without the restore, the live tree would stay without models.
		root.prepareSerialization();
		assertNull(astro.classifier);
		FileInterface.writeZippedObject(root, file.getPath());
		root.restoreSerialization();
		assertNotNull(astro.classifier);

		BingoTreeNode read = (BingoTreeNode) FileInterface.readZippedObject(file.getPath());
		// The read tree also needs restoreSerialization before its classifiers can be used.
		read.restoreSerialization();
		// Installed as the session root first, so getNode below resolves to nodes of the read
		// tree.
		SessionBuffer.getInstance().setRootNode(read);

		BingoTreeNode readAstro = BingoTreeNode.getNode("ROOT/Astronomy");
		assertSame(read, readAstro.getParent());
		assertEquals(astro.ID, readAstro.ID);
		assertEquals(2, read.getChildCount());
		// Six training pages: three per topic.
		assertEquals(6, read.getPathDocuments().size());
		assertEquals("a/1", ((BingoDocument) readAstro.getNodeDocuments().get(0)).getUrl());
		// The read document's back-reference points into the read tree, not the original.
		assertSame(readAstro, ((BingoDocument) readAstro.getNodeDocuments().get(0)).getNode());

		read.classify(probe);
		assertSame(readAstro, probe.getNode());
		// Equal scores within 1e-9 show the Astronomy model survived the round trip.
		assertEquals(astroScore, probe.getSvmRank(), 1e-9);
	}

	@Test
	public void trainingDataIsRemovedFromTheWholeTree() {
		BingoDocument junk = doc("j/1", null, "star");
		// Junk counts among Astronomy's opposite documents. Each child's opposite documents also
		// include its sibling's pages.
		astro.addJunk(junk);
		assertTrue(cook.getOppositeDocuments().containsAll(astro.getNodeDocuments()));
		assertTrue(astro.getOppositeDocuments().contains(junk));
		// Called on the root, it clears documents and junk across the whole tree.
		root.removeTrainingData();
		assertEquals(0, root.getPathDocuments().size());
		assertEquals(0, astro.getJunk().size());
	}
}
