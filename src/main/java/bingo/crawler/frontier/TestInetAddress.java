/*
 * Resolves a fixed IPv4 literal and prints its host names, its four bytes in dotted form and two
 * ways of packing them into a long. It then parses a sample URL and prints its file part and host
 * plus file.
 */
package bingo.crawler.frontier;

import java.net.InetAddress;
import java.net.URL;

public class TestInetAddress {
    public static void main(String[] args) {
        try {
           InetAddress adr = InetAddress.getByName("203.0.113.54");
           System.out.println("Canonical: " + adr.getCanonicalHostName());
           System.out.println("Address: " + adr.getHostAddress());
           System.out.println("Hostname: " + adr.getHostName());
           System.out.print("IP bytes: ");
           // The & 0xFF undoes sign extension of Java's signed bytes: a byte holding 200 reads as
           // -56 and masks back to 200.
           System.out.print(adr.getAddress()[0] & 0xFF); System.out.print(".");
           System.out.print(adr.getAddress()[1] & 0xFF); System.out.print(".");
           System.out.print(adr.getAddress()[2] & 0xFF); System.out.print(".");
           System.out.print(adr.getAddress()[3] & 0xFF); System.out.println();
           long r1 = (long)(adr.getAddress()[0] & 0xFF) << 24;
           long r2 = (long)(adr.getAddress()[1] & 0xFF) << 16;
           long r3 = (long)(adr.getAddress()[2] & 0xFF) << 8;
           long r4 = (long)(adr.getAddress()[3] & 0xFF) << 0;
           long result = r1+r2+r3+r4;
           // Moves the 32-bit address into the high half, and 1563 then fills the low half.
           result = result << 32;
           result += 1563;
           System.out.println("Als Zahl: " + result);
            // Shifting each byte straight into the high half gives the same high bits with a zero
            // low half; a first byte of 128 or more sets bit 63 and makes the result negative.
            r1 = (long)(adr.getAddress()[0] & 0xFF) << 56;
            r2 = (long)(adr.getAddress()[1] & 0xFF) << 48;
            r3 = (long)(adr.getAddress()[2] & 0xFF) << 40;
            r4 = (long)(adr.getAddress()[3] & 0xFF) << 32;
           result = r1+r2+r3+r4;
           System.out.println("Als Zahl: " + result);
           System.out.println(Long.MAX_VALUE);
           URL url = new URL("http://www.yahoo.de:8080/fuck/suck.asp?sosissing=yes#pissing");
           System.out.println(url);
           // getFile returns the path and query but not the fragment after #.
           System.out.println(url.getFile());
           System.out.println(">> "+url.getHost()+url.getFile());
        }
        catch (Exception e) { e.printStackTrace(); }
    }
}
