/*
 * Starts the program: logs a banner, creates the session buffer, then the main frame.
 */
package bingo.main;

import bingo.base.BaseFrame;
import bingo.util.SessionBuffer;

public class BINGO3 {
	
    protected BINGO3() {;}

    public static void main(String[] args) {
			SessionBuffer.log("BINGO v3.4.1 (Build 08/2004)", 0);
			SessionBuffer.getInstance(true);
			BaseFrame.getInstance();
    }
}
