package bingo.util;

public class TestBrowserLauncher {

  public TestBrowserLauncher() {
  }

  /**
   * Manual check that opens one fixed web page in the default browser.
   */
  public static void main(String args[]) {
    try {
      BrowserLauncher.openURL("http://www.ebay.de");
    }
    catch(Exception e) { e.printStackTrace(); }
  }
}
