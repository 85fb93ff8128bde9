package bingo.google;

import bingo.util.SessionBuffer;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTML.Attribute;
import javax.swing.text.html.HTML.Tag;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Fetches one result page of a link: query for the given address and collects one String[4] per
 * hit: target, cache link, translation link, category link.
 */
public class google_hubs implements Runnable
{
    private Exception exception;
    private String ziel;
    private String zahl;
    /**
     * Set true by a "nav" div or by the closing HTML tag; polled by another thread, so only the
     * flag is read there, never partial results.
     */
    volatile boolean istFertig = false;
    Vector results;

    /** Erzeugt eine neue Instanz von <code>google_hubs</code> */
    public google_hubs(String adresse,String anzahl)
    {
	zahl = anzahl;
	// The count and address are appended as they are, without URL encoding, so both must already
	// be valid in a query string.
	ziel = "http://www.google.de/search?num="+zahl+"&hl=en&lr=&safe=off&filter=0&q=link%3A" + adresse;
	results = new Vector();
    }

    public boolean getStatus()
    {
	return istFertig;
    }
    public Vector getResults()
    {
	return results;
    }
    public Exception getException()
    {
	return exception;
    }

    public void run()
    {
	try
	{
	    HTMLEditorKit.ParserCallback callback = new HTMLEditorKit.ParserCallback()
		    {
			// Parser state: flag_active is true only between the close of one table and the start
			// of the next, flag_new marks that the next link opens a new record, and ress is the
			// record being filled.
			boolean flag_active;boolean flag_category;boolean flag_new;String act_url;String act_href;String[] ress;public void handleText(final char[] data,final int pos)
			{
			    if(flag_active)
			    {
				String zeile = String.valueOf(data);
				// Checked in this order, so a text containing both "translate" and "cached" only
				// sets the translation link.
				if(zeile.toLowerCase().indexOf("translate") >= 0)
				{
				    // Built from the target URL, so it relies on ress already holding a record;
				    // text before the first link is ignored.
				    if(ress != null) ress[2] = "http://translate.google.com/translate_c?hl=en&sl=de&u="+ress[0];
				}
				else if(zeile.toLowerCase().indexOf("cached") >= 0)
				{
				    // act_href is the last link seen as written, which is the cache link when the
				    // "cached" label follows it.
				    if(ress != null) ress[1] = "http://www.google.de" + act_href;
				}
				else if(zeile.toLowerCase().indexOf("category") >= 0)
				{
				    flag_category = true;
				}
				else if(zeile.toLowerCase().indexOf("similar") >= 0)
				{
				    // A "similar" label closes the record; the next active link starts a new one.
				    // A record with no such label is never added to results.
				    flag_new = true;
				    // neue Auswertung, den vorherigen Vektor in Ergebnisse speichern
				    results.addElement(ress);
				}
			    }
			}public void handleComment(final char[] data,final int pos)
			{
			}public void handleStartTag(final HTML.Tag t,final MutableAttributeSet a,final int pos)
			{
			    try
			    {
				// Resets the state at the document start so the same callback can parse a page
				// from a clean state.
				if(t == Tag.HTML)
				{
                    flag_active = false;
				    flag_category = false;
				    flag_new = true;
				    act_url = "none";
				}
				// The navigation div follows the results, so reaching it ends the collection and
				// marks the run finished.
				if(a.getAttribute(Attribute.CLASS) != null && t == javax.swing.text.html.HTML.Tag.DIV && a.getAttribute(Attribute.CLASS).equals("nav"))
				{
				    flag_active = false;
				    istFertig = true;

				}
				if(t == Tag.TABLE)
				{
				    flag_active = false;
				}
                // A link without HREF throws NullPointerException here; it is logged and the tag
                // is skipped.
                if(flag_active && t == Tag.A)
                {
                    act_href = a.getAttribute(HTML.Attribute.HREF).toString();
                    act_url = parseHREF(act_href);
                    if(flag_new)
                    {
                        ress = new String[4];
                        ress[0] = act_url;
                        flag_new = false;
                    }
                    else if(flag_category)
                    {
                        // Only the first link after a "category" label is stored, then the marker
                        // is cleared.
                        ress[3] = act_url;
                        flag_category = false;
                    }
                }
			    }catch(NullPointerException npE)
			    {
				SessionBuffer.log(npE);
			    }
			}public void handleEndTag(final javax.swing.text.html.HTML.Tag t,final int pos)
			{
			    try
			    {
			    	// Results are read only after a table closes; every opening table switches
			    	// reading off again.
			    	if(t == Tag.TABLE)
			    	{
			    	    flag_active = true;
					}
				    if(t == Tag.HTML)
				    {
				    	// Ende des Dokuments erreicht
				    	flag_active = false;
				    	istFertig = true;
				    }
			    }catch(NullPointerException npE)
			    {
				SessionBuffer.log(npE);
			    }
			}public void handleSimpleTag(final javax.swing.text.html.HTML.Tag t,final javax.swing.text.MutableAttributeSet a,final int pos)
			{
			}
		    };

	    // Initialize
	    exception = null;

	    // Establish a connection
	    URL u = new URL(ziel);
	    HttpURLConnection uc = (HttpURLConnection) u.openConnection();

	    // Send a browser user agent
	    uc.setRequestProperty("user-agent","Mozilla/4.7 [de] (WinNT; I)");

	    // Setup connection to read from the web site
	    uc.setRequestMethod("GET");
	    // Output is enabled, but nothing is written; the request stays a GET.
	    uc.setDoOutput(true);
	    uc.setDoInput(true);
	    uc.setAllowUserInteraction(false);

	    // Wait until we have been able to connect and read the first line
	    if(uc.getResponseCode() == 200)
	    {
		InputStreamReader rd = new InputStreamReader(uc.getInputStream());

		// Ask Swing to parse the HTML content
		new ParserDelegator().parse(rd,callback,true);

		// Close the reader
		rd.close();
	    }
	}catch(Exception e)
	{
	    // Catch exceptions if any
	    exception = e;
	}
    }
        
    final String parseHREF(String s)
    {
        int start = s.indexOf("http://");
        int end = s.lastIndexOf("&e=");
        if ( start < 0 ) 
    		return null;
	    if ( end < 0 )
	        end = s.length();
    	return s.substring(start,end);
    }

}
