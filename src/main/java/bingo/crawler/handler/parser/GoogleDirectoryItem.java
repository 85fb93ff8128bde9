/*
 * Holds one link found on a directory page, with a flag telling whether it leads to a subdirectory
 * or to an ordinary page.
 */
package bingo.crawler.handler.parser;

public class GoogleDirectoryItem {
	public String target;
	public boolean isDir;
	
	public GoogleDirectoryItem(String t, boolean flag) {
		target = t;
		isDir = flag;
	}
	
	public void setTarget(String t) {
		target = t;
	}
	
	public void setDirectory(boolean b) {
		isDir = b;
	}
	
	public String getLink() {
		return target;
	}
	
	public boolean isDirectory() {
		return isDir;
	}
	
}
