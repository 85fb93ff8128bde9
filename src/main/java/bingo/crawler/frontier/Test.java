/*
 * Prints 20 scaled by 1.5 and truncated, which is 30. It then builds a sorted list by
 * binary-search insertion and prints it from largest to smallest.
 */
package bingo.crawler.frontier;

import java.util.Collections;
import java.util.LinkedList;

public class Test {

    static LinkedList list;
    static int inserts[] = { 7, 2, 5, 3, 8, 4, 6, 3, 10, 9, 1 };

    public static void main(String[] args) {
        int value = 20;
        System.out.println((int)(value*1.5));
        list = new LinkedList();
        for (int i=0; i<inserts.length; i++) {
            Integer tmp = new Integer(inserts[i]);
            int pos = Collections.binarySearch(list, tmp);
            // A missing value yields -(insertion point)-1, so -3 becomes position 2; the second 3
            // is found and inserted at its index.
            if (pos < 0) pos = -pos-1;
            list.add(pos, tmp);
        }
        for (int i=list.size()-1; i>=0; i--) {
            System.out.println(list.get(i));
        }
    }
}
