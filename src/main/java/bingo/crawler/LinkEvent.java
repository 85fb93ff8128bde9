package bingo.crawler;

import bingo.util.BingoDocument;

/**
 * Event sent by the crawlers to their LinkListeners for one link (a BingoDocument) as it moves
 * through the crawl. The id is also stored in the document (BingoDocument.setEventStatus) and
 * indexes eventName, whose entries name the events in the log, the IconDialog and the legend of
 * the Visualization.
 */
public class LinkEvent {
	/** The link was created. */
	public static final int CREATED = 0;
	/** The link was rejected by a filter. */
	public static final int FILTERED = 1;
	/** The link was skipped, e.g. because it was already known. */
	public static final int SKIPPED = 2;
	/** The link was put back to be fetched later. */
	public static final int SUSPENDED = 3;
	/** The link waits in the frontier (the graph's link icon). */
	public static final int QUEUED = 4;
	/** The page is being fetched (the graph's retrieving icon). */
	public static final int RETRIEVING = 5;
	/** Fetching or processing the page failed (the graph's error icon). */
	public static final int ERROR = 6;
	/** The page was downloaded (the graph's page icon). */
	public static final int DOWNLOADED = 7;
	/** The link has been finished: fetched, parsed and classified. */
	public static final int VISITED = 8;

	/** Names of the events, indexed by id. */
	public static final String[] eventName = {
		"created",
		"filtered",
		"skipped",
		"suspended",
		"queued",
		"retrieving",
		"error",
		"downloaded",
		"visited"
	};

	/**
	 * Kept as Object, so a listener has to cast it to the crawler type it expects.
	 */
	private final Object source;
	private final int id;
	private final BingoDocument link;
	/**
	 * Null for every event built with the three-argument constructor.
	 */
	private final Throwable exception;

	/**
	 * @param source the crawler that sends the event
	 * @param id the event id, one of the constants above
	 * @param link the document the event is about
	 */
	public LinkEvent(Object source, int id, BingoDocument link) {
		// Events without an exception carry null, which getException hands on.
		this(source, id, link, null);
	}

	/**
	 * @param source the crawler that sends the event
	 * @param id the event id, usually ERROR
	 * @param link the document the event is about
	 * @param exception what went wrong
	 */
	public LinkEvent(Object source, int id, BingoDocument link, Throwable exception) {
		this.source = source;
		// The id is not checked; a value outside 0 to 8 has no entry in eventName.
		this.id = id;
		this.link = link;
		this.exception = exception;
	}

	/**
	 * Gets the crawler that dispatched the event.
	 */
	public Object getSource() {
		return source;
	}

	/**
	 * Gets the ID of the event.
	 */
	public int getID() {
		return id;
	}

	/**
	 * Gets the document the event is about.
	 */
	public BingoDocument getLink() {
		return link;
	}

	/**
	 * Gets the exception of an error event, null for other events.
	 */
	public Throwable getException() {
		return exception;
	}
}
