/*
 * Pairs a term with a count; getWeight returns the raw count unchanged, and features sort by term
 * alone.
 */
package bingo.svmlight;

import java.io.Serializable;

public class Feature implements Serializable, Comparable {

  public Comparable term;
  public double TF = 0;

  public Feature(Comparable t, double f) {
    term = t;
    TF = f;
  }
  
  public Comparable getTerm() {
    return term;
  }

  public double getTF() {
    return TF;
  }
  public void setTF(double d) {
    TF = d;
  }
  public double getWeight() {
    return TF;
  }
  
  /**
   * Casts the argument, so a non-Feature throws ClassCastException; equal terms compare as 0
   * whatever their counts.
   */
  public int compareTo(Object o) {
    Comparable who = ((Feature) o).getTerm();
    return getTerm().compareTo(who);
  }
  
}
