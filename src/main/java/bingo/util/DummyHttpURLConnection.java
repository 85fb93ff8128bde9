package bingo.util;

import bingo.crawler.handler.UrlVerifier;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Diese Klasse stellt eine Subklasse zur HTTPURLConnection dar
 * und simuliert eine Verbindung mit Inhalt
 * eines Java String
 *
 */
public class DummyHttpURLConnection extends HttpURLConnection{
	//Enthält die übergebene URL
	private URL url=null;
	
	//Enthält den übergebenen Content
	private String content=null;
	
	public DummyHttpURLConnection(URL url, String content) {
		super(url);
		this.url = url;
		this.content = content;
	}
	
	/**
	 * Fetches the content at construction time. A read error yields an empty string, which
	 * getResponseCode reports as 204.
	 */
	public DummyHttpURLConnection(URL url){
		super(url);
		this.url = url;
		this.content = readURL(url.toString());
	}

	/**
	 * @return Guessed mime type
	 */
	public String getContentType(){
		new UrlVerifier(null);
		// The type is guessed from the URL text, not from the content.
		return UrlVerifier.guessContentTypeFromName(url.toString());
	}
	
	public InputStream getInputStream() throws IOException {
		// String.getBytes uses the platform default charset.
		return new ByteArrayInputStream(content.getBytes());
	}

	public boolean usingProxy(){return false;}
	
	public void disconnect(){}
	public void connect(){}

	/**
	 * Lets check whether the URL is meaningful by its content length
	 * @return Response code: 200 OK, if there is content, 
	 * 204 No Content else
	 */
	public int getResponseCode() throws IOException{
		if((content==null)||(content.length()==0))
			return HTTP_NO_CONTENT;
		else return HTTP_OK;
	}

	public String toString(){
		return "DUMMYCONNECTION on "+url.toString();
	}	

	/**
	 * Diese Funktion liest den HTML Quellcode der URL ein 
	 * und liefert den als String zurück
	 *
	 */
	public static String readURL(String url){
		StringBuffer sb = new StringBuffer();
		int iZeichen;

		try{	
			URL sourceURL = new URL(url);
				
			BufferedReader eingabestream = new BufferedReader(
				new InputStreamReader(sourceURL.openStream()));
		
			// On any exception the partly read text is discarded and an empty string returned.
			while((iZeichen = eingabestream.read()) != -1){
				sb.append((char)iZeichen);
			}		
			eingabestream.close();
		}catch (Exception e){
			sb = new StringBuffer();
		}	
		return sb.toString();
	}
	
}
