package bingo.util;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Panel that shows one image scaled to the panel's size.
 */
public class ImagePanel extends JPanel {
	private final Image image;

	/**
	 * @param imageURL where the image is loaded from (e.g. a class loader resource)
	 * @param size the preferred size of the panel
	 */
	public ImagePanel(URL imageURL, Dimension size) {
		// ImageIcon waits until the image is loaded. A URL that cannot be read gives an image that
		// does not draw.
		image = new ImageIcon(imageURL).getImage();
		setPreferredSize(size);
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Stretched to the current size, ignoring the aspect ratio.
		g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
	}
}
