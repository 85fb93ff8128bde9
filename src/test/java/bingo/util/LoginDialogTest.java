/*
 * Checks how LoginDialog.readAccounts reads semicolon-separated account lines, and that a missing
 * file gives an empty list.
 */
package bingo.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class LoginDialogTest {

    @Test
    public void readAccountsSkipsShortLinesAndKeepsLastPassword() throws Exception {
        File file = File.createTempFile("accounts", ".dat");
        file.deleteOnExit();
        // Four lines, two users: broken;line has too few fields and is dropped, a's later line
        // replaces p1 with p2 in first place, and b keeps an empty password.
        Files.write(file.toPath(), Arrays.asList("a;p1;h;s", "broken;line", "b;;h;s", "a;p2;h;s"));
        Account[] accounts = (Account[]) LoginDialog.readAccounts(file).toArray(new Account[0]);
        assertEquals(2, accounts.length);
        assertEquals("a", accounts[0].user);
        assertEquals("p2", accounts[0].pass);
        assertEquals("", accounts[1].pass);
        assertEquals(0, LoginDialog.readAccounts(new File(file.getPath() + ".none")).size());
    }
}
