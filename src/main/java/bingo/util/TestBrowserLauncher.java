package bingo.util;

public class TestBrowserLauncher {

  public TestBrowserLauncher() {
  }

  /**
   * Manual check that opens a web page in the default browser: the page given as argument, else
   * one fixed web page.
   */
  public static void main(String args[]) {
    try {
      BrowserLauncher.openURL(args.length > 0 ? args[0] : "http://www.ebay.de");
    }
    catch(Exception e) { e.printStackTrace(); }
  }
}
