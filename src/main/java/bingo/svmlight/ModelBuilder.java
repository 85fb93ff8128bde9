/*
 * Lets a caller register a progress listener, then build every model.
 */
package bingo.svmlight;

public interface ModelBuilder {

  public void registerListener(SVMModelListener listener);
  public void buildAllModels();
}
