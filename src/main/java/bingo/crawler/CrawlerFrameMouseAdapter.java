package bingo.crawler;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse adapter of the CrawlerFrame; clicks are ignored.
 */
class CrawlerFrameMouseAdapter extends MouseAdapter {
	private final CrawlerFrame owner;

	/**
	 * Constructor
	 *
	 * @param owner the owning frame
	 */
	CrawlerFrameMouseAdapter(CrawlerFrame owner) {
		super();
		this.owner= owner;

	}

	/**
	 * Ignores mouse clicks.
	 *
	 * @param e the mouse Event.
	 */
	public void mouseClicked(MouseEvent e) {
	}
}
