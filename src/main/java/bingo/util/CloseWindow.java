package bingo.util;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window listener that disposes its window when the user closes it. For the main window the
 * frame's own EXIT_ON_CLOSE then ends the program; the viewer windows are just released.
 */
public class CloseWindow extends WindowAdapter {
	/**
	 * The listener is bound to this one window and ignores which window the event names.
	 */
	private final Window window;

	/**
	 * @param window the window to dispose when it is closed
	 */
	public CloseWindow(Window window) {
		this.window = window;
	}

	public void windowClosing(WindowEvent e) {
		// Only disposes the window. Ending the program is left to the frame's close operation.
		window.dispose();
	}
}
