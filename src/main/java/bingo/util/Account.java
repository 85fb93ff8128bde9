/*
 * Holds a database account's user, password, host and nsid strings. toString prints each one on
 * its own line, and compareTo orders accounts by user, then host, then nsid.
 */
package bingo.util;

/** 
 * Information of a database account
 */
public class Account implements Comparable {
    public String user;
    public String pass;
    public String host;
    public String nsid;
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\n");
        sb.append(user);
        sb.append("\n");
        sb.append(pass);
        sb.append("\n");
        sb.append(host);
        sb.append("\n");
        sb.append(nsid);
        sb.append("\n");
        return (sb.toString());
    }
    
    /**
     * The password never affects the order, so accounts that differ only in pass compare equal. A
     * null field or a non-Account argument throws.
     */
    public int compareTo(Object o) {
        Account who = (Account)o;
        if (user.compareTo(who.user) > 0) return 1;
        else if (user.compareTo(who.user) < 0) return -1;
        if (host.compareTo(who.host) > 0) return 1;
        else if (host.compareTo(who.host) < 0) return -1;
        if (nsid.compareTo(who.nsid) > 0) return 1;
        else if (nsid.compareTo(who.nsid) < 0) return -1;
        return 0;
    }
}
