/*
 * Holds one search result's target URL with optional category, cached and translate URLs, which
 * stay null until set; GoogleParser follows every one of them except the cached one when it is
 * non-null.
 */
package bingo.crawler.handler.parser;

public class GoogleItem {
	public String target;
	public String category;
	public String cached;
	public String translate;
	
	public GoogleItem(String t) {
		target = t;
	}
	
	public void setTarget(String t) {
		target = t;
	}
	
	public void setCategory(String t) {
		category = t;
	}
	
	public void setCached(String t) {
		cached = t;
	}
	
	public void setTranslate(String t) {
		translate = t;
	}
	
	public String getTarget() {
		return target;
	}
	
	public String getCategory() {
		return category;
	}
	
	public String getCached() {
		return cached;
	}
	
	public String getTranslate() {
		return translate;
	}
}
