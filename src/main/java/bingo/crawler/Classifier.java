package bingo.crawler;

import bingo.svmlight.SVMTreeListener;
import bingo.util.BingoDocument;

import java.io.Serializable;

/**
 * This Class can classify a Bingo Document. If after classification,
 * an underlying ML algorithm has some state, you need to implement
 * A SVMTree Listener as well.
 *
 *
 */
public interface Classifier extends Serializable {

	/**
	 * Classfies a Bingo Document.
	 * @param bd the BingoDocument to be classified.
	 */
	public void classify(BingoDocument bd);

	/**
	 * Registers a SVMTree Listener, if a ML algorithm has state after
	 * the classify method call.
	 * @param svm the SVMTree Listener
	 */
	public void registerListener(SVMTreeListener svm);

}
