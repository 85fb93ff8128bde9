package bingo.util;

/** <code>MyInteger</code> is a simple integer wrapper class with some additional methods.
 *
 */
public class MyInteger implements Comparable {

  /** Value of this integer. */
  int value = 0;

  /** Constructs a <code>MyInteger</code> object.
    * @param v Value for constructed integer.
    */
  public MyInteger(int v) {
    value = v;
  }

  /** Sets the value for this integer. */
  public void setValue(int v) {
    value = v;
  }

  /** Increase this integer. */
  public void increase() {
    ++value;
  }

  /** Decrease this integer. */
  public void decrease() {
    --value;
  }

  /** Returns the integer value. */
  public int intValue() {
    return value;
  }

  /** Returns the double value. */
  public double doubleValue() {
    return value;
  }

  /** Returns the float value. */
  public float floatValue() {
    return value;
  }

  /** Compares this Object with the specified Object for order.
    *
    * @return Returns a negative integer, zero, or a positive integer as this
    *         Object is less than, equal to, or greater than the specified Object.
    * @exception ClassCastException Arg's type prevents it from being compared to this Object.
    */
  public int compareTo(Object o) {
    // Throws ClassCastException for any argument that is not a MyInteger, and NullPointerException
    // for null.
    int who = ((MyInteger)o).intValue();

    // Compares explicitly rather than returning the difference, which could overflow for values of
    // opposite sign near the int limits.
    if (value > who) return 1;
    else
      if (value < who) return -1;

    return 0;
  }
}
