/*
 * Turns link strings into URLs and url2resolve entries the crawler will accept. checkLink resolves
 * relative links against the base url2resolve given to the constructor, and checkAbsoluteLink
 * parses absolute ones. Both cut fragments and reject long, host-less or disallowed-MIME results.
 * verifyURL then screens the text against forbiddenMatches and builds the url2resolve, and
 * guessContentTypeFromName supplies the MIME guess from the file extension.
 */
package bingo.crawler.handler;

import bingo.crawler.frontier.url2resolve;
import bingo.util.BingoDocument;
import bingo.util.MimeType;
import bingo.util.SessionBuffer;

import java.net.URL;
import java.util.HashSet;

public class UrlVerifier
{
	private SessionBuffer session;

	private url2resolve url2r = null;

	private BingoDocument bd = null;

	/**
	 * verifyURL rejects a URL whose text contains any of these substrings.
	 */
	private static String[] forbiddenMatches = new String[] { "google", "\\\\",
			"///", "\\.", ".\\", "{", "}", "]", "[" };

	/**
	 * Created by the first constructor call and holding only "http"; checkLink refuses every other
	 * protocol.
	 */
	private static HashSet allowedProtocols = null;

	public UrlVerifier(url2resolve base)
	{

		if (UrlVerifier.allowedProtocols == null)
		{
			synchronized (getClass())
			{
				UrlVerifier.allowedProtocols = new HashSet(1);

				UrlVerifier.allowedProtocols.add("http");

			}
		}

		url2r = base;

		if (url2r != null)
		{
			bd = url2r.parentDoc;
		}

		session = SessionBuffer.getInstance();

	}

	public static URL checkAbsoluteLink(String target)
	{

		if (target == null || target.length() > 300 || target.length() == 0)
		{
			return null;
		}

		int pos = target.indexOf("#");

		if (pos >= 0)
		{
			target = target.substring(0, pos);
			target = target.trim();
		}

		if (target.length() == 0)
		{
			return null;
		}

		URL newURL = null;

		try
		{
			newURL = new URL(target);
		}
		catch (Exception e)
		{
			newURL = null;
		}

		if (newURL == null)
		{
			return null;
		}

		if (newURL.getHost() == null || newURL.getHost().equals(""))
		{
			return null;
		}

		// No protocol check is made here, unlike checkLink; only the guessed MIME type must be a
		// key of allowedMimes.
		if (SessionBuffer.allowedMimes.get(guessContentTypeFromName(newURL
				.getFile())) == null)
		{
			newURL = null;
		}

		return newURL;

	}

	public URL checkLink(String target)
	{

		if (url2r == null)
		{
			return null;
		}

		if (target == null || target.length() > 300 || target.length() == 0)
		{
			return null;
		}

		// The fragment is cut first, e.g. page.html#top becomes page.html; a bare "#top" leaves
		// nothing and returns null.
		int pos = target.indexOf("#");

		if (pos >= 0)
		{
			target = target.substring(0, pos);
			target = target.trim();
		}

		if (target.length() == 0)
		{
			return null;
		}

		URL newURL = null;

		try
		{
			newURL = new URL(url2r.getURL(), target);
		}
		catch (Exception e)
		{
			newURL = null;
		}

		if (newURL == null)
		{
			return null;
		}

		// The 300-character limit is applied again after resolution, since a short relative link
		// can expand past it.
		if (newURL.toExternalForm().length() > 300)
		{
			return null;
		}

		if (newURL.getHost() == null || newURL.getHost().equals(""))
		{
			return null;
		}

		if (newURL.getProtocol() == null
				|| !UrlVerifier.allowedProtocols.contains(newURL.getProtocol()))
		{
			return null;
		}

		if (session.allowedMimes.get(guessContentTypeFromName(newURL.getFile())) == null)
		{
			return null;
		}

		return newURL;

	}

	public static url2resolve verifyURL(URL target)
	{
		if (target == null)
		{
			return null;
		}

		String check = target.toString();

		if (check == null || check.length() <= 0 || check.length() > 300)
		{
			return null;
		}

		for (int i = 0; i < UrlVerifier.forbiddenMatches.length; i++)
		{
			if (check.indexOf(UrlVerifier.forbiddenMatches[i]) >= 0)
			{
				return null;
			}
		}

		check = null;

		url2resolve tmpurl = new url2resolve(target, 0, null);

		if (tmpurl.isBad())
		{
			return null;
		}

		return tmpurl;

	}

	public static String guessContentTypeFromName(String test)
	{

		String result = "text/html";

		int pos = -1;

		if (test == null)
		{
			return result;
		}

		String who = test.trim().toLowerCase();

		if (who.length() == 0)
		{
			return result;
		}

		// A query string makes the guess text/html outright. Otherwise the key runs from the last
		// dot, dot included: /docs/Paper.PDF looks up .pdf, while /v1.2/page looks up .2/page and,
		// if that key is absent, stays text/html.
		pos = who.indexOf('?');

		if (pos >= 0)
		{
			return result;
		}

		pos = who.lastIndexOf('.');

		if (pos < 0)
		{
			return result;
		}

		MimeType mime = (MimeType) SessionBuffer.allMimes.get(who.substring(pos,
				who.length()).trim().toLowerCase());

		if (mime != null)
		{
			result = mime.getDescription();
		}

		who = null;

		return result;

	}

	/**
	 * After destroy, checkLink returns null for any input because url2r is gone.
	 */
	public void destroy()
	{

		url2r = null;

		session = null;

	}

	public static BingoDocument string2BingoDocument(String absURL)
	{
		URL url = checkAbsoluteLink(absURL);

		if (url == null)
		{
			return null;
		}

		url2resolve url2r = verifyURL(url);

		if (url2r == null)
		{
			return null;
		}

		BingoDocument bd = new BingoDocument();

		bd.setUrl2r(url2r);

		url2r = null;

		url = null;

		return bd;
	}

}
