/*
 * Reads a results page as a stream of tags and text, building one GoogleItem per result and adding
 * it to the document's google list when that result's similar pages label appears. Scanning is
 * active only after an outermost table closes, and it stops at the next table start, at a div of
 * class nav, or at the end of the page. Within that span the first anchor of a result gives its
 * target, and an anchor after a category: label gives its category. The translate and cached
 * labels derive those URLs from the target and from the last anchor.
 */
package bingo.crawler.handler.parser;

import bingo.util.BingoDocument;
import bingo.util.SessionBuffer;

import java.util.ArrayList;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class GoogleParserCallback extends HTMLEditorKit.ParserCallback {
	
	boolean flag_active;		
	boolean flag_category;
	boolean flag_new;
	boolean istFertig;
	/**
	 * Counts open tables. For example, after two nested table starts, the first close leaves 1 and
	 * only the second, reaching 0, turns scanning on.
	 */
	int tableDepth;
	String act_url;
	GoogleItem ress;
	BingoDocument bd;
	
	static SessionBuffer session;
	
	public GoogleParserCallback(BingoDocument bd) {		
		session = SessionBuffer.getInstance();
		this.bd = bd;
		
		if (bd.getGoogle() == null) {
			bd.setGoogle(new ArrayList(Math.max(session.numGoogleLink, session.numGoogleRelated)));
		}		
		flag_active = false;
		tableDepth = 0;		
	}
	
	/**
	 * Labels are matched as case-insensitive substrings and only the first matching branch runs,
	 * so text containing both translate and cached sets only the translation.
	 */
	public void handleText (char[] data, int pos) {		
		if (flag_active) {
			String zeile = String.valueOf(data);
					
			// The translate link wraps the current result's target in a German-to-English
			// translation request.
			// Both labels belong to a result, so before the first one they are ignored.
			if (zeile.toLowerCase().indexOf("translate") >= 0) { if (ress != null) ress.setTranslate ("http://translate.google.com/translate_c?hl=en&sl=de&u="+
					ress.getTarget()); }
			else if (zeile.toLowerCase().indexOf("cached") >= 0) { if (ress != null) ress.setCached("http://www.google.de"+act_url); }
			else if (zeile.toLowerCase().indexOf("category:") >= 0) flag_category = true;				
			else if (zeile.toLowerCase().indexOf("similar pages") >= 0) {
				flag_new = true;			
				if ((ress != null) && (!ress.getTarget().equals("none"))) {					
					bd.addGoogle(ress);
				}
			}
		}
	}
	
	public void handleComment (char[] data, int pos) {}
			
	public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
		try {
			if (t == HTML.Tag.HTML) {
				flag_active = false;
				flag_category = false;
				flag_new = true;
				act_url = "none";
			}
			if (a.getAttribute(HTML.Attribute.CLASS) != null) {
				if (t == HTML.Tag.DIV)
					if (a.getAttribute(HTML.Attribute.CLASS).equals("nav")) flag_active = false;
				istFertig = true;
			}
			if (t == HTML.Tag.TABLE) { 			
				flag_active = false;
				tableDepth++;
			}
			// An active anchor without an href throws here, and the catch below logs it and resets
			// the state as for a fresh page.
			if ((flag_active) && (t == HTML.Tag.A)) {
				act_url = a.getAttribute(HTML.Attribute.HREF).toString();
				if (flag_new) {
					ress = new GoogleItem(act_url);
					flag_new = false;
				} else if (flag_category) {
					// Clearing the flag means only the first anchor after the category label is
					// taken.
					ress.setCategory(act_url);
					flag_category = false;
				}
			}
		} catch (Exception e) {
			SessionBuffer.log(e);
			flag_active = false;
			flag_category = false;
			flag_new = true;
			act_url = "none";
		}
	}
	
	public void handleEndTag(HTML.Tag t, int pos) {
		try {
			if (t == HTML.Tag.TABLE) {
				tableDepth--;				 								
				if (tableDepth <= 0) flag_active = true;			
			}
			if (t == HTML.Tag.HTML) {
				flag_active = false;
				istFertig = true;
			}
		} catch (Exception e) {
			SessionBuffer.log(e);
			flag_active = false;
			flag_category = false;
			flag_new = true;
			act_url = "none";
		}
	}
	public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {}						
}
