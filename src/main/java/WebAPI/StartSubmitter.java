/*
 * Command-line entry that sets up the session buffer, runs StaticSubmitter.go once, prints any
 * exception and then exits the JVM.
 */
package WebAPI;

import bingo.util.SessionBuffer;

public class StartSubmitter {
	static SessionBuffer session;

	public static void main(String[] pArgs) {
		session = SessionBuffer.getInstance(true);
		try {
			StaticSubmitter s = new StaticSubmitter();
			s.go();
			s=null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.exit(0);
	}
}
