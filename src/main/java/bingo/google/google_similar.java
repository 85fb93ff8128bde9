/*
 * Fetches the search page of pages related to an address and turns it into a vector of four-slot
 * records: target URL, cache link, translation link and category link. run sends the HTTP request
 * and feeds the page to Swing's HTML parser, whose callback tracks which region is active and
 * which record is open. Only content after a closing table tag is read. A record starts at the
 * first link after a record boundary, labels and later links fill its slots, and it is appended
 * when a 'similar' label is met. istFertig is set at the nav div or at the end of the document.
 */
package bingo.google;

import bingo.util.SessionBuffer;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTML.Attribute;
import javax.swing.text.html.HTML.Tag;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

public class google_similar implements Runnable 
{
    private Exception exception;
    private String ziel;
    private String zahl;
    /**
     * Volatile because the parser thread writes it while the caller polls it. It stays false when
     * the request fails or the response code is not 200.
     */
    volatile boolean istFertig = false;
    Vector results;

	/** Erzeugt eine neue Instanz von <code>google_similar</code> */
    public google_similar(final String adresse,final String anzahl)
    {
	zahl = anzahl;
	// %3A is the encoded colon of the related: operator; adresse is appended exactly as passed in.
	ziel = "http://www.google.de/search?num="+zahl+"&hl=en&lr=&safe=off&filter=0&q=related%3A"+adresse;
	results = new Vector();
    }

    public void run()
    {
	try
	{
	    HTMLEditorKit.ParserCallback callback = new HTMLEditorKit.ParserCallback()
		    {
			boolean flag_active;boolean flag_category;boolean flag_new;String act_url;String act_href;String[] ress;public void handleText(final char[] data,final int pos)
			{
			    // flag_active is false from the document start until the first closing table tag,
			    // so text in the page header is ignored.
			    if(flag_active)
			    {
					String zeile = String.valueOf(data);
					// Labels are matched case-insensitively in this order, so a text containing
					// both "translate" and "cached" sets only the translation slot.
					if(zeile.toLowerCase().indexOf("translate") >= 0)
					{
					    // Relies on ress from an earlier link; a label before any active link
					    // is ignored.
					    if(ress != null) ress[2] = "http://translate.google.com/translate_c?hl=en&sl=de&u="+ress[0];
					}else if(zeile.toLowerCase().indexOf("cached") >= 0)
					{
					    // act_href is the raw href of the most recent active link, made absolute
					    // here by prefixing the search host.
					    if(ress != null) ress[1] = "http://www.google.de" + act_href;
					}else if(zeile.toLowerCase().indexOf("category") >= 0)
					{
					    flag_category = true;
					}else if(zeile.toLowerCase().indexOf("similar") >= 0)
					{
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
					if(t == Tag.HTML)
					{
				    	flag_active = false;
				    	// Markierer fuer Category
				    	flag_category = false;
				    	// Neuer Block
				    	flag_new = true;
				    	// Aktuelle URL
				    	act_url = "none";

					}
					// Umschaltung der modes bzw. des Active, einzelnes Reset wegen Ende
					if( (a.getAttribute(Attribute.CLASS)!=null) && (t == javax.swing.text.html.HTML.Tag.DIV) && (a.getAttribute(Attribute.CLASS).equals("nav")))
					{
				    	flag_active = false;
				    	istFertig = true;

					}

					if(t == Tag.TABLE)
					{
					    flag_active = false;
					}
					// A link without href makes toString throw NullPointerException. The catch
					// below logs it, so that link changes neither act_url nor the record.
					if(flag_active && t == Tag.A)
					{
					    act_href = a.getAttribute(HTML.Attribute.HREF).toString();
					    act_url = parseHREF(act_href);
					    if(flag_new)
					    {
					    	// Ab jetzt alles in diesem Block speichern
					    	ress = new String[4];
					    	ress[0] = act_url;
					    	flag_new = false;

						}else if(flag_category)
						{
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
			{}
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
    final String parseHREF(final String s)
    {
        int start = s.indexOf("http://");
        int end = s.lastIndexOf("&e=");
        if ( start < 0 ) 
    		return null;
	    if ( end < 0 )
	        end = s.length();
    	return s.substring(start,end);
    }

    public static void main(String[] argv) {
        google_similar gs = new google_similar("http://www.sample-site.example", "5");
        // run is called directly, so it executes on this thread and the results are complete when
        // it returns.
        gs.run();

        Enumeration e = gs.getResults().elements();
        String[] ress;
        while (e.hasMoreElements()) {
            ress = (String[]) e.nextElement();
            System.out.println(ress[0]);
        }
        if(gs.getException() != null)
            bingo.util.SessionBuffer.log(gs.getException());
            
    }
}
