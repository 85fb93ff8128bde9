package bingo.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Dieses Framework besitzt Funktionen, um Objekte und Vektoren einfach 
 * ablegen zu können.
 * 
 */
public class FileInterface{
	/**
	 * Diese Funktion liest ein gespeichertes Objekt aus einem
	 * File aus.
	 */
	public static Object readObject(String file){
		// Returns null when the file cannot be opened or read; the cause is only logged.
		Object object = null;
		try(FileInputStream fis = new FileInputStream(file)){

			ObjectInputStream ois = new ObjectInputStream(fis);

			object = ois.readObject();
			//Objekt schließen und ihm das Leben aushauchen
			ois.close();
			fis.close();
		}
		catch(Exception any){
			SessionBuffer.log(any);
		}
		return object;
	}

	/**
	 * Diese Funktion liest ein gespeichertes Objekt aus einem
	 * ZIP File aus.
	 */
	public static Object readZippedObject(String file){
		Object object = null;
		// Only the first ZIP entry is read, which is the single entry the zipped writers create.
		try(FileInputStream fis = new FileInputStream(file)){
			ZipInputStream zis = new ZipInputStream(fis);
			zis.getNextEntry();
			ObjectInputStream ois = new ObjectInputStream(zis);

			object = ois.readObject();
			//Objekt schließen und ihm das Leben aushauchen
			zis.closeEntry();
			zis.close();
			ois.close();
			fis.close();
		}
		catch(Exception any){
			SessionBuffer.log(any);
		}
		
		return object;
	}

	/**
	 * Diese Funktion liest ein gespeichertes Objekt aus einem
	 * zipped InputStream aus.
	 */
	public static Object readZippedObjectFromStream(InputStream is){
		// Closes the caller's stream on success. On a failure it stays open and null is returned.
		Object object = null;
		try{
			ZipInputStream zis = new ZipInputStream(is);
			zis.getNextEntry();
			ObjectInputStream ois = new ObjectInputStream(zis);

			object = ois.readObject();
			//Objekt schließen und ihm das Leben aushauchen
			zis.closeEntry();
			zis.close();
			ois.close();
			is.close();
		}
		catch(Exception any){
			SessionBuffer.log(any);
		}
		
		return object;
	}
	
	/**
	 * Diese Funktion schreibt ein Objekt in ein File.
	 * Ein Fehler beim Schreiben geht an den Aufrufer.
	 */
	public static void writeObject(Object object, String file) throws IOException{
		ObjectOutputStream oos=null;
		try(FileOutputStream fos = new FileOutputStream(file)){
			oos = new ObjectOutputStream(fos);

			oos.writeObject(object);
			//Objekt schließen und ihm das Leben aushauchen
			oos.flush();
			oos.close();
			fos.flush();
			fos.close();
		}
	}
	
	/**
	 * Diese Funktion schreibt ein Objekt in ein Zipped File.
	 * Ein Fehler beim Schreiben geht an den Aufrufer.
	 */
	public static void writeZippedObject(Object object, String file) throws IOException{
		ZipOutputStream zos=null;
		ObjectOutputStream oos=null;
		try(FileOutputStream fos = new FileOutputStream(file)){
			zos = new ZipOutputStream(fos);
			// The entry is named after the full path given as file. The readers ignore the name
			// and take the first entry.
			zos.putNextEntry(new ZipEntry(file));
			oos = new ObjectOutputStream(zos);
		    oos.writeObject(object);
			//Objekt schließen und ihm das Leben aushauchen
			oos.flush();
			zos.closeEntry();
			// finish writes the ZIP central directory. try-with-resources closes only fos, not
			// zos, so finish must run here before that close.
			zos.finish();
			zos.flush();
			zos.close();
			fos.flush();
			fos.close();
		}
	}
	
	/**
	 * Diese Funktion liest einen gespeicherten Vektor
	 * von Objekten aus einem File aus.
	 */
	public static Vector readVector(String file){
		Vector vector   = new Vector();
		try(FileInputStream fis = new FileInputStream(file)){

			ObjectInputStream ois = new ObjectInputStream(fis);

			// File layout: an Integer count, then that many objects, as writeVector writes it.
			Integer SIZE  = (Integer)ois.readObject();

			// If reading fails partway, the elements read so far stay in the returned vector. A
			// missing file gives an empty one.
			for(int i=0; i<SIZE.intValue(); i++){
				Object object  = ois.readObject();
				vector.addElement(object);
			}

			//Objekt schließen und ihm das Leben aushauchen
			ois.close();
			fis.close();
		}
		catch(Exception any){
			SessionBuffer.log(any);
		}		
		
		return vector;
	}

	/**
	 * Diese Funktion liest einen gespeicherten Vektor
	 * von Objekten aus einem zipped File aus.
	 */
	public static Vector readZippedVector(String file){
		Vector vector   = new Vector();
		try(FileInputStream fis = new FileInputStream(file)){
			ZipInputStream zis = new ZipInputStream(fis);
			zis.getNextEntry();
			ObjectInputStream ois = new ObjectInputStream(zis);

			Integer SIZE  = (Integer)ois.readObject();

			for(int i=0; i<SIZE.intValue(); i++){
				Object object  = ois.readObject();
				vector.addElement(object);
			}

			//Objekt schließen und ihm das Leben aushauchen
			ois.close();
			zis.close();
			fis.close();
		}
		catch(Exception any){
			SessionBuffer.log(any);
		}
		
		return vector;
	}

	
	/**
	 * Diese Funktion liest einen gespeicherten Vektor
	 * von Objekten aus einem zipped InputStream aus.
	 */
	public static Vector readZippedVectorFromInputStream(InputStream in){
		Vector vector   = new Vector();
		try{
			// Closing zis also closes the caller's stream.
			ZipInputStream zis = new ZipInputStream(in);
			zis.getNextEntry();
			ObjectInputStream ois = new ObjectInputStream(zis);

			Integer SIZE  = (Integer)ois.readObject();

			for(int i=0; i<SIZE.intValue(); i++){
				Object object  = ois.readObject();
				vector.addElement(object);
			}

			//Objekt schließen und ihm das Leben aushauchen
			ois.close();
			zis.close();
		}
		catch(Exception any){
			SessionBuffer.log(any);
		}
		
		return vector;
	}
	
	
	/**
	 * Diese Funktion schreibt einen Vektor von 
	 * Objekten in ein File.
	 * Ein Fehler beim Schreiben geht an den Aufrufer.
	 */
	public static void writeVector(Vector vector, String file) throws IOException{
		Integer SIZE = new Integer(vector.size());
		try(FileOutputStream fos = new FileOutputStream(file)){
			ObjectOutputStream oos = new ObjectOutputStream(fos);

			// The count goes first so the readers know how many objects follow.
			oos.writeObject(SIZE);

			Enumeration enumeration = vector.elements();

			while (enumeration.hasMoreElements()) {
				Object object = enumeration.nextElement();
			    oos.writeObject(object);
			}

			//Objekt schließen und ihm das Leben aushauchen
			oos.flush();
			oos.close();
			fos.flush();
			fos.close();
		}
	}
	
	
	/**
	 * Diese Funktion schreibt einen Vektor von 
	 * Objekten in ein Zipped File.
	 * Ein Fehler beim Schreiben geht an den Aufrufer.
	 */
	public static void writeZippedVector(Vector vector, String file) throws IOException{
		Integer SIZE = new Integer(vector.size());
		try(FileOutputStream fos = new FileOutputStream(file)){
			ZipOutputStream zos = new ZipOutputStream(fos);
			zos.putNextEntry(new ZipEntry(file));
			ObjectOutputStream oos = new ObjectOutputStream(zos);

			oos.writeObject(SIZE);

			Enumeration enumeration = vector.elements();

			while (enumeration.hasMoreElements()) {
				Object object = enumeration.nextElement();
			    oos.writeObject(object);
			}

			//Objekt schließen und ihm das Leben aushauchen
			oos.flush();
			zos.closeEntry();
			zos.finish();
			zos.flush();
			zos.close();
			fos.flush();
			fos.close();
		}
	}
}
