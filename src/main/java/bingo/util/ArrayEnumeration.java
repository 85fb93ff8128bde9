/*
 * Walks an array from index 0 with a cursor that only moves forward; a null array counts as empty,
 * and reading past the end throws NoSuchElementException.
 */
package bingo.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class ArrayEnumeration implements Enumeration
{
	Object[] array;
	int i = 0;

	public ArrayEnumeration(Object[] array)
	{
		this.array = array;
	}

	public boolean hasMoreElements()
	{
		if(array == null)
			return(false);
		return(i < array.length);
	}
	
	public Object nextElement()
	{
		if(array == null || i >= array.length)
			throw(new NoSuchElementException());
		return(array[i++]);
	}

}
