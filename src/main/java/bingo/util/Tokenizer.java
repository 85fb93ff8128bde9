package bingo.util;

/** The class <code>Tokenizer</code> is a helper class for String tokenizing.
  *
  * Tokenizing means dividing the text into words.
  */
public class Tokenizer {

  /** The current data string or char array, respectively. */
  private char[] data;

  /** Current position in the data string or char array. */
  private int pos;


  /** Constructs a Tokenizer object.
    *
    * @param s String to tokenize.
    */
  public Tokenizer(String s) {
    this.data = s.toCharArray();
    pos = 0;
  }

  /** Constructs a Tokenizer object.
    *
    * @param w Char array to tokenize.
    */
  public Tokenizer(char[] w) {
    this.data = w;
    pos = 0;
  }


  /** Returns true if there are more tokens available. */
  public boolean hasMoreTokens() {
    // Reports more tokens while at least one character is left, the last one included.
    if(data == null || pos >= data.length) return false;
    return true;
  }

  /** Reads the next token after skipping control characters.
    * <p>A token is either a single character that is neither letter nor digit,
    * a run of letters or a run of digits.
    *
    * @return The next token or an empty string if there are no more tokens.
    */
  public String nextToken() {
    String result = "";

    while(pos < data.length && Character.isISOControl(data[pos])) pos++;
    // Any character that is neither letter nor digit, spaces included, is a one-character token.
    if(pos < data.length && !Character.isLetter(data[pos]) && !Character.isDigit(data[pos]))
      result += data[pos++];

    // Letters are gathered only when no single-character token was taken, so each call returns
    // exactly one token kind.
    if(result.equals("")) {
      do {
        if(pos < data.length && Character.isLetter(data[pos])) result += data[pos];
        else break;
        pos++;
      }
      while(pos < data.length);
    }

    if(result.equals("")) {
      while(pos < data.length && Character.isDigit(data[pos])) result += data[pos++];
    }

    // An empty string is returned when the data is exhausted or only control characters remain.
    return result;
  }
}
