package bingo.util;

/** <code>MimeType</code> holds information about crawler relevant mime types.
 *
 */
public class MimeType {

  /** Maximum size for this type in bytes. */
  private int maxSize = 400000;

  /** Specifies if this type is allowed. */
  private boolean allowed = true;

  /** Description. */
  private String description;

  /** Valid file extensions for this type. */
  private String extension;

  /** Constructs an empty <code>MimeType</code> object.
    * Allowed by default.
    */
  protected MimeType() {
  }

  /** Constructs a <code>MimeType</code> object.
    * Allowed by default.
    *
    * @param x Valid file extension for this type.
    * @param d Description of this type.
    */
  public MimeType(String x, String d) {
    extension = x;
    description = d;
  }

  /** Constructs a <code>MimeType</code> object.
    *
    * @param x Valid file extension for this type.
    * @param d Description of this type.
    * @param b Allowed (=true) or forbidden (=false).
    * @param s Maximum size for this type (in bytes).
    */
  public MimeType(String x, String d, boolean b, int s) {
    // The two-argument constructor keeps the default 400000-byte limit and the allowed flag;
    // only this constructor can forbid a type or change the limit up front.
    extension = x;
    description = d;
    allowed = b;
    maxSize = s;
  }

  /** Sets allowed or forbidden status for this mime type. */
  public void setAllowed(boolean b) {
    allowed = b;
  }

  /** Sets maximum size for this mime type. */
  public void setMaxSize(int s) {
    // No range check is made, so zero or a negative size is stored as given.
    maxSize = s;
  }

  /** Retrieves the description of this type. */
  public String getDescription() {
    return description;
  }

  /** Retrieves the extension of this type. */
  public String getExtension() {
    return extension;
  }

  /** Retrieves the maximum size of this type. */
  public int getMaxSize() {
    return maxSize;
  }

  /** Is this mime type allowed? */
  public boolean isAllowed() {
    return allowed;
  }

  /** Returns the description of the mime type. */
  public String toString() {
    // Returns null when the type was built with the empty constructor.
    return description;
  }
}
