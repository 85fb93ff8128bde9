package bingo.crawler.frontier;

import bingo.util.BingoDocument;
import bingo.util.BingoTreeNode;
import bingo.util.MyInteger;
import bingo.util.SessionBuffer;

import java.io.InterruptedIOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;

/**
 * it handles a url2resolve-object. so this is just a url
 * i.e. a http-request 
 */
public class url2resolve implements Serializable, Comparable, timedListElement{
	
	/**
	 * ConnectionOpener-Klasse:
	 * oeffnet die Verbindung in einem eigenen Thread, damit ein haengender
	 * Verbindungsaufbau nach einem Timeout abgebrochen werden kann.
	 */
	static class ConnectionOpener extends Thread {
		
		/**
		 * The url2resolve whose monitor run() notifies when the connect attempt ends, whether it
		 * succeeded or failed.
		 */
		url2resolve parent;
		HttpURLConnection connection;
		public boolean ready;
        /**
         * The url2resolve whose url, status and IP are read and written while connecting.
         */
        private final url2resolve owner;
		
        //==========================================================================
        //::constructor
        //==========================================================================

		public ConnectionOpener (url2resolve owner, url2resolve p) {
            this.owner = owner;
			parent = null;
			connection = null;
			ready = false;
			parent = p;
		}
		//==========================================================================
		//::eigene Funktionen
		//==========================================================================
		public void run()
		{
			connection = null;
			ready = false;
			try {
				connection = prepareTrivialConnection ();
				ready = true;
			}	catch (Exception e) {
				if (connection != null)
					connection.disconnect();			// clean up
				connection = null;						// make sure that no connection is left.
				ready = false;
				SessionBuffer.log(e);
			}

			if (parent != null) 
			{
				// The notify must hold the parent's monitor, because getConnection waits on that
				// same object. getConnection starts this thread while it holds the monitor, so the
				// notify comes only once the caller waits.
				synchronized (parent) {
					parent.notifyAll();
				}
			}	
		}

		public void checkAlive() throws Exception {
			if (isInterrupted())
				throw new Exception ("Interrupted");
		}

		/**
		 * Returns null without connecting when there is no url or the object is already BAD.
		 * getConnection then reports this as "Broken connection".
		 */
		public HttpURLConnection prepareTrivialConnection () throws Exception {

			HttpURLConnection result = null;

			if (owner.url == null) return result;
			if (owner.isBad()) return result;

			// Resolving the host first stores the IPv4 address on the owner. It also makes an
			// unknown host fail here, before any socket is opened.
			owner.IP = new Long(resolveIP(owner.url.getHost()));
			// Each checkAlive gives the thread a point to stop after getConnection has timed out
			// and interrupted it.
			checkAlive();
			result = (java.net.HttpURLConnection) owner.url.openConnection();
			checkAlive();

			// we follow redirects. 
			HttpURLConnection.setFollowRedirects(true);

			// standard-Einstellungen fuer alle HTTP-Verbindungen...
			result.setRequestProperty ("accept-language", "de");
			result.setRequestProperty ("accept", "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			result.setRequestProperty ("user-agent", "Mozilla/4.0 (compatible; MSIE 6.01; Windows NT 5.0)");
			result.setRequestMethod("GET");
			result.setAllowUserInteraction (false);
			result.setDoOutput (false);
			result.setDoInput (true);
			result.setUseCaches (false);
			// After setup the request is sent here. It may block for a long time, which is why
			// this whole method runs in its own thread.
			result.connect();

			checkAlive();

			return result;
		}
		
	}
	
	/**
	 * @uml.property  name="pRIO" readOnly="true"
	 */
	private float prio;
	
	private int depth;
	
	/**
	 * Not referenced elsewhere in this class.
	 */
	static int BUFFER = 1024;				// size of transfer-buffer. memory for every connection object.
	/**
	 * Resolved URLs whose full string is longer than this many characters are marked BAD.
	 */
	static int maxLength = 1000;			// maximaal akzeptierte url-laenge
	
	/**
	 * @uml.property  name="bAD" readOnly="true"
	 */
	static short BAD = 10;			// status constants
	static short RESOLVED = 0;
	static short UNKNOWN = 10000;
	static short DNS_ERROR = 10;
	/**
	 * Milliseconds getConnection waits for the opener thread, 15000 being 15 seconds.
	 */
	static long TIMEOUT = 15000;
	static MyInteger counter;
	
	/**
	 * Resets every static setting to its default. The constructor calls it when the shared counter
	 * is first created, and again for every new instance.
	 */
	public void restoreStatic() {
        TIMEOUT = 15000;
		
		BAD = 10;			// status constants
		DNS_ERROR = 10;
		UNKNOWN = 10000;
		RESOLVED = 0;
		BUFFER = 1024;
		maxLength = 1000;
	}
	//==========================================================================
	//members
	//==========================================================================
	/**
	 * @uml.property  name="url"
	 */
	public URL url;					// der request
	/**
	 * @uml.property  name="parentDoc"
	 */
	public BingoDocument parentDoc;	// the document (source) that contains the url
	/**
	 * @uml.property  name="status"
	 */
	short status;					// the status.
	/**
	 * Per instance, so every constructor builds a fresh set that accepts only "http".
	 */
	HashSet allowedProtocols = null;

	/**
	 * @uml.property  name="iP"
	 */
	public Long IP;

	//==========================================================================
	//constructors , init 
	//==========================================================================

	public url2resolve() {
		super();

		url = null;
		status = UNKNOWN;
		IP = null;
		prio = (float) 0.0;
		attempts = 0;

		// Locking on the class makes sure only one thread creates the shared id counter.
		synchronized (this.getClass()) {
			if (counter == null) {
				counter = new MyInteger(0);
				restoreStatic();
			}
		}
		// Every instance gets the next counter value as its id, starting at 1. compareTo uses this
		// id to break ties.
		synchronized (counter) {
			counter.increase();
			id = counter.intValue();
		}

		if (allowedProtocols == null) {
			allowedProtocols  = new HashSet(1);
			allowedProtocols.add("http");
			restoreStatic();
		}
	}

	//==========================================================================
	/**
	 * in diesem konstruktor werden lediglich die member gesetzt. die task,
	 * das objekt in den hauptspeicher zu laden, wird von der Frontier wahrgenommen
	 */
	public url2resolve (URL u, float p, BingoDocument bd) {
		this();

		url = u;
		parentDoc	= bd;			// referenzbeziehung sichern
		status		= UNKNOWN;
		prio		= p;
		attempts = 0;
		IP = null;

		// A missing or blank host, or a host longer than 255 characters, makes the request BAD.
		// destroy() then clears url, so the length check is only made on a url with a host.
		if (url.getHost() == null || url.getHost().trim().equals("")) {
			setStatus(BAD);
			destroy();
		}
		else if (url.getHost().length() > 255) {
			setStatus(BAD);
			destroy();
		}
	}
	//==========================================================================

	public url2resolve (URL orig, String u, float p, BingoDocument bd) {
		this();

		parentDoc	= bd;				// referenzbeziehung sichern
		status		= UNKNOWN;
		prio		= p ;
		attempts = 0;
		IP = null;

		try {
			if (orig == null)
				url = new URL (u);
			else
				url = new URL(orig,u);

			if (url.getHost() == null || url.getHost().trim().equals("")) 
				throw new MalformedURLException();

			if (!allowedProtocols.contains(url.getProtocol())) 
				throw new MalformedURLException();

			if (url.getHost().length() > 255) 	// die sind alle total kaputt.
				throw new MalformedURLException();

			// Checked only after the URL is resolved, so a relative link is measured by its
			// absolute length.
			if (url.toString().length() > maxLength)
				throw new MalformedURLException();
		}
		catch (MalformedURLException e) {
			// A rejected URL leaves url null and status BAD. Callers have to handle both getURL()
			// == null and isBad().
			url = null;
			status = BAD;

		}
		catch (Exception e) {
			SessionBuffer.log (e);
			status = BAD;
		}

	}

	//==========================================================================
	//::set-/get Funktionen
	//==========================================================================
	public URL getURL() { return url; }

	//==========================================================================
	public String getHost() { if (url == null) return null; else return url.getHost(); }


	//==========================================================================
	public String getPath() { if (url == null) return null; else return url.getFile(); }

	//==========================================================================

	public String getFile() { if (url == null) return null; else return url.getFile(); }

	//==========================================================================
	public int getPort() { 
		if (url == null) return 0; 
		int port = url.getPort();
		// A URL without an explicit port reports -1, which is mapped to the HTTP default of 80.
		if (port <= 0) port = 80;
		return port;
	}

	//==========================================================================
	/**
	 * @param  s
	 * @uml.property  name="status"
	 */
	public void setStatus(short s) { status = s;}

	//==========================================================================
	/**
	 * @return
	 * @uml.property  name="status"
	 */
	public short getStatus() { return status; }

	//==========================================================================
	/**
	 * @param  x
	 * @uml.property  name="iP"
	 */
	public void setIP(long x) { IP = new Long(x); }

	//==========================================================================
	/**
	 * @return
	 * @uml.property  name="iP"
	 */
	public long getIP() { if (IP == null) return 0; else return IP.longValue(); }

	//==========================================================================
	public boolean isProcessed() {
		return (status != UNKNOWN);
	}

	//==========================================================================
	public boolean isBad() {
		return (status == BAD);
	}

	//==========================================================================
	public String getProtocol() { if (url == null) return null; else return url.getProtocol(); }

	//==========================================================================

    public HttpURLConnection getConnection() throws InterruptedIOException {
		HttpURLConnection connection = null;

		// the ConnectionOpener connects in its own thread, so a hanging connect can be timed out.
		ConnectionOpener opener = new ConnectionOpener (this, this);

			// Waits until the opener notifies or TIMEOUT passes. An interrupt is ignored and
			// treated the same as a timeout.
			synchronized (this) {
				opener.start();
				try {
					wait (TIMEOUT);
				}	catch (InterruptedException e) {};
			}

		// the ConnectionOpener is ready
		if (!opener.ready) {
			// The opener was not ready within the timeout, so it is interrupted. Its checkAlive
			// calls let it stop at the next checkpoint.
			opener.interrupt();
			throw new InterruptedIOException ("Connect problem");
		}

		// no exception, but no connection either.
		if (opener.connection == null) {
			throw new InterruptedIOException ("Broken connection");
		}

		// opener.connection is ready.
		connection = opener.connection;

		// now connection is ready for reading.
		opener = null;

		return connection;
	}

	//==========================================================================
	//
	//==========================================================================

	private long ttl;
	private long created;
	public long getTTL() { return ttl; }
	public void setTTL(long t) { ttl = t; }

	public long getCreated() { return created; }
	public void setCreated(long c) { created = c; }


	//==========================================================================
	//
	//==========================================================================
	public static long resolveIP (String hostname) throws Exception {
		if (hostname == null) return 0;
		if (hostname.length() <= 0) return 0;

		InetAddress adr = InetAddress.getByName (hostname);
		// Masking with 0xFF stops Java's signed bytes from turning into negative values. Without
		// it, 200 would become -56.
		long r1 = (long) (adr.getAddress()[0] & 0xFF) <<24;
		long r2 = (long) (adr.getAddress()[1] & 0xFF) <<16;
		long r3 = (long) (adr.getAddress()[2] & 0xFF) <<8;
		long r4 = (long) (adr.getAddress()[3] & 0xFF) <<0;

		return r1 + r2 + r3 + r4;
	}
	//==========================================================================
	//::	Für Frontier
	//==========================================================================

	//zählt fehlgeschlagene connection attepts
	/**
	 * @uml.property  name="attempts"
	 */
	int attempts;

	//==========================================================================
	//
	//==========================================================================
	boolean ready = false;
	long timer = 0; //wann die ConTime anfängt


	//==========================================================================
	//
	//==========================================================================
	/**
	 * @uml.property public=  name="id"
	 */
	public int id;

	
	//==========================================================================
	//Frontier Implements comparable, muessen wir compareTo definieren
	//==========================================================================
	public synchronized int compareTo(Object o){
		// Ordering: a NaN prio counts as lower than any real prio, a higher prio counts as
		// greater, and equal prios are ordered by id. The result is 0 only when the ids are equal.
		url2resolve u2r=(url2resolve)o;


		// null ist immer kleiner
		if (u2r == null) return 1;

		//kopie ist 0 equal
		if (u2r.id == id) return 0;								//Kopie

		if (Float.isNaN(u2r.getPrio()) && !Float.isNaN(getPrio())) return 1;		//eigener schlaegt

		else if (!Float.isNaN(u2r.getPrio()) && Float.isNaN(getPrio())) return -1;	//externer schlaegt

		else if (Float.isNaN(u2r.getPrio()) && Float.isNaN(getPrio())) {
			// When both prios are NaN only the ids decide, because comparisons with NaN are always
			// false.
			if (id > u2r.id) return 1;
			else if (id < u2r.id) return -1;
		}

		//eigentlicher Vergleich
		if(prio > u2r.getPrio()) return 1;
		else if(prio < u2r.getPrio()) return -1;
		else {
			if (id > u2r.id) return 1;
			else if (id < u2r.id) return -1;
			else return 0;
		}
	}


	//==========================================================================
	//prio
	//==========================================================================
	/**
	 * @return
	 * @uml.property  name="pRIO"
	 */
	public float getPrio() { return prio;	}
	/**
	 * @param  p
	 * @uml.property  name="pRIO"
	 */
	public void setPrio(float p) { 
		prio = p;
	}

	
	//==========================================================================
	// 
	//==========================================================================
	// hauptsaechlich notwendig, damit die nodes mappen
	public String getOntoClass() { 
		if (parentDoc == null) return null;
		BingoTreeNode node = parentDoc.getNode();
		if (node == null) return null;
		return node.label;
	}
	
	//==========================================================================
	// 
	//==========================================================================
	public void destroy() {
		
		// Drops references so the url and the parent document can be garbage collected. After
		// this, getURL, getHost and the other getters return null.
		IP = null;
		parentDoc = null;
		url = null;
	}
	public void setDepth (int d) { depth = d; }
	public int getDepth() { return depth; }
}
