/*
 * Holds the state of one crawled page: its URL, fetch response metadata, parsed text and outgoing
 * links, its node in the class tree, ranking values and a 64-bit id taken from the normalized URL.
 * setURL and setUrl2r lowercase and trim the URL and recompute the id through getID, and getId
 * computes it lazily while it is still 0. The text list marks the parsing state: addText only
 * appends once setText has supplied a list, and discardContent drops it again. An attached
 * url2resolve gets a back reference to this document and follows its priority changes.
 */
package bingo.util;

import bingo.crawler.frontier.url2resolve;
import bingo.crawler.handler.parser.TextItem;

import java.io.Serializable;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import jodd.util.CharUtil;

public class BingoDocument implements Serializable {

	private Collection featureVector = null;
	private ArrayList google = null;

	private LinkedList links, text = null;

	private BingoTreeNode node;

	private boolean broken = false, hasFeaturesInDB = false;

	private boolean hasForms = false, hasFrames = false, isCached = false;

	private byte[] bulk = null;

	private char status;

	private Double svmRank = null;

	private float priority;

	/**
	 * contentLength and responseCode start at -1 until set, so -1 means no value was recorded
	 * rather than an empty body.
	 */
	private int bulkSize = 0, classDistance = 0, contentLength = -1, depth,
			eventStatus = 0, hops = 0,
			responseCode = -1, wormID;

	/**
	 * 0 means not computed yet, or that the URL was null or empty; getId retries the computation
	 * on each call while it stays 0.
	 */
	public long id = 0;

	private long parentID = 0;

	private long expiration = 0, lastModified = 0;

	private Object[] mappedFeatures = null;

	private String contentEncoding = null, contentType = null,
			directory = null, filename = null, host = null, preview = null,
			responseMessage = null, sourceLink = null,
			title = null, url = null;

	private boolean containsRedirect = false;
	
	private url2resolve url2r = null;

	private long md5;

	private long parsedBefore = 0;
	
	private boolean isForeign = false;

	public boolean fromFrame = false;

	public BingoTreeNode fromNode = null;

	/**
	 * Public and set from outside; contentCounter is likewise maintained by callers, not by this
	 * class.
	 */
	public char[] content = null;

	public int contentCounter = 0;

	public static String nodeToString(BingoTreeNode node) {
		return node.label;
	}

	/**
	 * Returns null while the session has no root node; otherwise it looks the label up in
	 * BingoTreeNode.allClasses, the same key that nodeToString returns.
	 */
	public static BingoTreeNode stringToNode(String who) {
		// TODO this should not be static :(
		BingoTreeNode rootNode = SessionBuffer.getInstance().getRootNode();
		if (rootNode == null) {
			return null;
		}
		return BingoTreeNode.allClasses.get(who);
	}
	
	/**
	 * Both paths must use '/' as separator. Example: here "a/b/c.html", there "a/d/e.html": the
	 * common prefix ends after "a/" (lcp 2), one more '/' remains in here, so the result is
	 * "../d/e.html".
	 */
	public static String relativeTo(String here, String there) {
        int          lcp;
        StringBuffer result;
       
        // find the longest common path prestring of here and there
        for (lcp = 0;;) {
            int i = here.indexOf('/', lcp);
            int j = there.indexOf('/', lcp);
            // A segment counts as common only if the next '/' sits at the same index in both
            // strings and the text before it matches, so "ab/x" and "a/x" share nothing.
            if (i == -1 || i != j || !here.regionMatches(lcp, there, lcp, i - lcp)) break;
            lcp = i + 1;
        }

        // go up the path from lcp to 'here'
        result = new StringBuffer();
        // Each '/' left in here after lcp is one directory level to climb; a here with no '/'
        // yields there unchanged.
        for (int i = here.indexOf('/', lcp); i != -1; i = here.indexOf('/', i + 1)) {
            result.append("..");
            result.append('/');
        }
       
        result.append(there.substring(lcp));
        return result.toString();
    }

	/**
	 * The node defaults to the session's root and the status to 'L'; the URL stays null, so the id
	 * stays 0.
	 */
	public BingoDocument() {
		node = SessionBuffer.getInstance().getRootNode();
		status = 'L';
		contentType = null;
		md5 = 0;
	}

	public void setMD5(long value) {
		this.md5 = value;
	}

	public long getMD5() {
		return md5;
	}

	public long getParsedBefore() {
		return parsedBefore;
	}

	public void setParsedBefore(long val) {
		parsedBefore = val;
	}

	/**
	 * After this isParsed returns false, and addText ignores items until setText supplies a new
	 * list.
	 */
	public void discardContent() {
		text = null;
		links = null;
	}

	/**
	 * The URL is stored as given, not lowercased or trimmed, and the id is not computed until
	 * getId is called.
	 */
	public BingoDocument(String url, BingoTreeNode n) {
		this.url = url;
		node = n;
		contentType = null;
		md5 = 0;
		status = 'L';
	}

	/**
	 * True only for a non-null, non-empty collection.
	 */
	public boolean hasFeatureV() {
		if (this.featureVector == null)
			return false;
		else if (this.featureVector.size() > 0)
			return true;
		else
			return false;
	}

	public void addText(TextItem t) {
		if (text == null) {
			return;
		}

		if (t != null) {
			text.add(t);
		}
	}

	/**
	 * The list is created on first use; contains is a linear scan, so each add costs time
	 * proportional to the links already held. Returns false for null or for a URL that is already
	 * present.
	 */
	public boolean addLink(URL newlink) {
		if (newlink == null) return false;
		
		if (links == null) {
			links = new LinkedList();
		}

		if (!links.contains(newlink)) {
			links.add(newlink);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Like addText, this ignores items until a list has been supplied through setGoogle.
	 */
	public void addGoogle(Object g) {
		if (google == null) {
			return;
		}

		if (g != null) {
			google.add(g);
		}
	}

	public boolean isParsed() {
		return this.text != null;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public ArrayList getAnchors() {
		return null;
	}

	public void setAnchors(ArrayList anchors) {
	}

	public boolean isBroken() {
		return broken;
	}

	public void setBroken(boolean broken) {
		this.broken = broken;
	}

	public byte[] getBulk() {
		return bulk;
	}

	public void setBulk(byte[] bulk) {
		this.bulk = bulk;
	}

	/** @return Returns the bulkSize. */
	public int getBulkSize() {
		return bulkSize;
	}

	/**
	 * @param bulkSize
	 *            The bulkSize to set.
	 */
	public void setBulkSize(int bulkSize) {
		this.bulkSize = bulkSize;
	}

	/** @return Returns the classDistance. */
	public int getClassDistance() {
		return classDistance;
	}

	/**
	 * @param classDistance
	 *            The classDistance to set.
	 */
	public void setClassDistance(int classDistance) {
		this.classDistance = classDistance;
	}

	public String getContentEncoding() {
		return contentEncoding;
	}

	public void setContentEncoding(String contentEncoding) {
		this.contentEncoding = contentEncoding;
	}

	public int getContentLength() {
		return contentLength;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public int getEventStatus() {
		return eventStatus;
	}

	public void setEventStatus(int eventStatus) {
		this.eventStatus = eventStatus;
	}

	public long getExpiration() {
		return expiration;
	}

	public void setExpiration(long expiration) {
		this.expiration = expiration;
	}

	public Collection getFeatureVector() {
		return featureVector;
	}

	public void setFeatureVector(Collection featureVector) {
		this.featureVector = featureVector;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public ArrayList getGoogle() {
		return google;
	}

	public void setGoogle(ArrayList google) {
		this.google = google;
	}

	public boolean hasFeaturesInDB() {
		return hasFeaturesInDB;
	}

	public void setHasFeaturesInDB(boolean hasFeaturesInDB) {
		this.hasFeaturesInDB = hasFeaturesInDB;
	}

	public boolean hasFrames() {
		return hasFrames;
	}

	public void setHasFrames(boolean hasFrames) {
		this.hasFrames = hasFrames;
	}

	public int getHops() {
		return hops;
	}

	public void setHops(int hops) {
		this.hops = hops;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public long getId() {
		if (id==0) setID();
		return id;
	}

	public boolean isCached() {
		return isCached;
	}

	public void setCached(boolean isCached) {
		this.isCached = isCached;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public LinkedList getLinks() {
		return links;
	}

	public void setLinks(LinkedList links) {
		this.links = links;
	}

	public Object[] getMappedFeatures() {
		return mappedFeatures;
	}

	public void setMappedFeatures(Object[] mappedFeatures) {
		this.mappedFeatures = mappedFeatures;
	}

	public BingoTreeNode getNode() {
		return node;
	}

	public void setNode(BingoTreeNode node) {
		this.node = node;
	}
	
	public long getParentID() {
		return parentID;
	}
	
	public void setParentID(long p) {
		this.parentID = p;
	}

	public String getPreview() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public float getPriority() {
		return priority;
	}

	/**
	 * Copies the value to the attached url2resolve, if any, so both always hold the same priority.
	 */
	public void setPriority(float priority) {
		this.priority = priority;
		if (url2r != null) {
			this.url2r.setPrio(priority);
		}
	}

	public boolean hasRedirect() {
		return containsRedirect;
	}

	public void setRedirect(boolean redirect) {
		this.containsRedirect = redirect;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	public String getSourceLink() {
		return sourceLink;
	}

	public void setSourceLink(String sourceLink) {
		this.sourceLink = sourceLink;
	}

	public char getStatus() {
		return status;
	}

	public void setStatus(char status) {
		this.status = status;
	}

	/**
	 * Returns 0 when unset, so callers cannot tell an unset rank from a rank of zero.
	 */
	public Double getSvmRank() {
		if (this.svmRank == null) {
			return new Double(0);
		}
		return svmRank;
	}

	public void setSvmRank(Double svmRank) {
		this.svmRank = svmRank;
	}

	public LinkedList getText() {
		return text;
	}

	public void setText(LinkedList text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}
	
	public url2resolve getUrl2r() {
		return url2r;
	}
	
	/**
	 * A null argument or a url2resolve that reports isBad leaves url and id unchanged; the back
	 * reference is set even in the bad case. If host or file lookup throws, url becomes null and
	 * the id is reset to 0.
	 */
	public void setUrl2r(url2resolve u) {
		this.url2r = u;
		if (url2r == null) return;
		this.url2r.parentDoc = this;
		if ( this.url2r.isBad() ) return;
		try { this.url = (new StringBuffer()).append(u.getHost()).append(u.getFile()).toString().toLowerCase().trim();
		} catch (Exception e) { this.url = null; }
		setID();
	}

	/**
	 * The id is the MD5-based getID value of the normalized url, as setUrl2r and getId give it.
	 * toSet must not be null.
	 */
	public void setURL(String toSet) {
		this.url = toSet.toLowerCase().trim();
		setID();
	}

	public int getWormID() {
		return wormID;
	}

	public void setWormID(int wormID) {
		this.wormID = wormID;
	}
	
	public void setHasForms(boolean hasForms) {
		this.hasForms = hasForms;
	}
	
	public boolean hasForms() {
		return this.hasForms;
	}

	public String getClassString() {
		return this.node.label;
	}
	
	/**
	 * Folds the first 8 MD5 bytes into a long, with byte 0 as the lowest 8 bits: byte i is masked
	 * to 0..255 and shifted by 8*i. For example, bytes 01 02 00 00 00 00 00 00 give 0x0201 = 513.
	 * Returns 0 if hashing throws, which is the same value used for "no id".
	 */
	public static long getID(String who) {
		long signature=0;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] hash = md.digest(CharUtil.toByteArray(who.toCharArray()));
			if (hash != null) {
				if (hash.length >= 8){
					for ( int i=0; i < 8; i++) {
						long tmp = hash[i];
						// The mask undoes sign extension, so a byte such as -1 adds 0xff and not a
						// long full of set bits.
						tmp &= 0xffL;
						tmp <<= i*8;
						signature += tmp;
					}
				}
			}
			md = null;
			hash = null;
		} catch (Exception e) {
			e.printStackTrace();
			signature = 0;
		}
		return signature;
	}
	
	/**
	 * Keeps the id consistent with url; any code that assigns url directly must call this
	 * afterward.
	 */
	private void setID() {
		if (this.url != null && this.url.length() > 0 ) {
			this.id = BingoDocument.getID(this.url);
		} else {
			this.id = 0;
		}
	}
	
	public String toDescription() {
		return this.url;
	}
	
	public boolean isForeign() {
		return this.isForeign;
	}
	
	public void setForeign(boolean b) {
		this.isForeign = b;
	}

}
