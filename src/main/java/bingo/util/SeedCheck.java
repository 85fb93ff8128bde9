package bingo.util;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/** <code>SeedCheck</code> writes the URLs of all stored documents to a seed file. */
public class SeedCheck {

  /** SessionBuffer Instance. */
  private static SessionBuffer session = SessionBuffer.getInstance();

  /** Creates the seed file in the user directory. */
  public static void storeSeed() {

    session.log("SeedCheck aufgerufen!", 3);
    // Connection and statement (with its result sets) close on every path, failures included.
    try (Connection con = session.getDBConnection(); Statement stmt = con.createStatement()) {
      String sql = "SELECT COUNT(*) FROM bingodocuments";
      ResultSet res = stmt.executeQuery(sql);
      // The count sizes the buffer at two characters per row, an initial capacity that grows as
      // needed.
      res.next();
      int size = res.getInt(1);
      StringBuffer buffi = new StringBuffer(size * 2);
      // Sorted by URL so the seed file lists URLs in ascending order.
      sql = "SELECT url FROM bingodocuments ORDER BY url ASC";
      res = stmt.executeQuery(sql);
      while(res.next()) {
        buffi.append(res.getString("url"));
        buffi.append("\n");
      }
      res.close();
      stmt.close();
      con.close();
      long timestamp = System.currentTimeMillis();
      String userdir = System.getProperty("user.dir");
      String s = System.getProperty("file.separator");
      // The millisecond timestamp in the name keeps each run from overwriting an earlier seed
      // file.
      File file = new File(userdir + s + "seed" + timestamp + ".txt");
      try (FileWriter writer = new FileWriter(file)) {
        writer.write(buffi.toString());
        writer.flush();
      }
      // The logged path repeats the file name, since getPath already includes it.
      session.log("CrawlSeed stored in " + file.getPath() + file.getName(), 3);
    }
    catch(Exception e) { session.log(e); }
  }
}
