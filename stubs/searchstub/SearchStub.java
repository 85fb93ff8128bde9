/*
 * Stand-in for the web search host that bingo.google.google_hubs and google_similar query (no
 * search engine can be reached here). A small HTTP server on 127.0.0.1 that the JVM uses as its
 * HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the search URL the code names
 * comes here and nowhere else. It answers GET /search?num=N&q=link:URL with the pages that link to
 * URL, and q=related:URL with the pages that share links with URL (linked from the same pages or
 * linking to the same pages, most shared first), at most N, as a result page in the layout those
 * parsers read. The pages and links are read at start from
 *   DIR@BASEURL  a folder of HTML pages served at BASEURL (e.g. src/test/resources/site@http://127.0.0.1:8000/)
 *   FILE         a text file with one link "FROM TO" per line (# starts a comment)
 * It fetches nothing and forwards nothing; every other request gets 404.
 *
 *   java searchstub.SearchStub PORT SOURCE...
 */
package searchstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

public class SearchStub {

    /** page -> pages it links to, */
    final Map<String, Set<String>> out = new TreeMap<>();
    /** page -> pages linking to it */
    final Map<String, Set<String>> in = new TreeMap<>();
    final Map<String, String> titles = new HashMap<>();
    private HttpServer server;

    /** Reads the sources (DIR@BASEURL or a links file). */
    public SearchStub(String... sources) throws IOException {
        for (String source : sources) {
            int at = source.indexOf('@');
            if (at > 0) readFolder(new File(source.substring(0, at)), source.substring(at + 1));
            else readLinks(new File(source));
        }
    }

    void addLink(String from, String to) {
        if (from.equals(to)) return;
        out.computeIfAbsent(from, k -> new TreeSet<>()).add(to);
        out.computeIfAbsent(to, k -> new TreeSet<>());
        in.computeIfAbsent(to, k -> new TreeSet<>()).add(from);
        in.computeIfAbsent(from, k -> new TreeSet<>());
    }

    void readLinks(File file) throws IOException {
        for (String line : Files.readAllLines(file.toPath())) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\s+");
            if (parts.length >= 2) addLink(norm(parts[0]), norm(parts[1]));
        }
    }

    void readFolder(File dir, String base) throws IOException {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".html") || name.endsWith(".htm"));
        if (files == null) throw new IOException("no folder " + dir);
        for (File file : files) {
            final URL page = new URL(new URL(base), file.getName());
            final String from = norm(page.toString());
            out.computeIfAbsent(from, k -> new TreeSet<>());
            in.computeIfAbsent(from, k -> new TreeSet<>());
            final StringBuilder title = new StringBuilder();
            HTMLEditorKit.ParserCallback callback = new HTMLEditorKit.ParserCallback() {
                boolean inTitle;
                public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
                    if (t == HTML.Tag.TITLE) inTitle = true;
                    Object href = a.getAttribute(HTML.Attribute.HREF);
                    if (t == HTML.Tag.A && href != null) {
                        try {
                            URL to = new URL(page, href.toString());
                            if (to.getProtocol().startsWith("http")) addLink(from, norm(to.toString()));
                        } catch (IOException e) {
                            // not a URL: no link
                        }
                    }
                }
                public void handleEndTag(HTML.Tag t, int pos) {
                    if (t == HTML.Tag.TITLE) inTitle = false;
                }
                public void handleText(char[] data, int pos) {
                    if (inTitle) title.append(data);
                }
            };
            try (Reader reader = new FileReader(file)) {
                new ParserDelegator().parse(reader, callback, true);
            }
            if (title.length() > 0) titles.put(from, title.toString().trim());
        }
    }

    /** Drops the fragment, so a#x and a are one page. */
    static String norm(String url) {
        int hash = url.indexOf('#');
        return hash >= 0 ? url.substring(0, hash) : url;
    }

    /** The page under this address: as given, or a folder address's index.html. */
    String find(String url) {
        url = norm(url);
        if (out.containsKey(url)) return url;
        if (out.containsKey(url + "/")) return url + "/";
        if (out.containsKey(url + "index.html")) return url + "index.html";
        if (out.containsKey(url + "/index.html")) return url + "/index.html";
        return null;
    }

    /** link:URL, the pages linking to URL. */
    public List<String> linking(String url) {
        String page = find(url);
        return page == null ? new ArrayList<>() : new ArrayList<>(in.get(page));
    }

    /**
     * related:URL, the other pages that are linked from a page that links to URL or that link to a
     * page URL links to, by the number of such shared pages, then by address.
     */
    public List<String> related(String url) {
        String page = find(url);
        List<String> result = new ArrayList<>();
        if (page == null) return result;
        final Map<String, Integer> shared = new HashMap<>();
        for (String parent : in.get(page))
            for (String sibling : out.get(parent)) shared.merge(sibling, 1, Integer::sum);
        for (String child : out.get(page))
            for (String sibling : in.get(child)) shared.merge(sibling, 1, Integer::sum);
        shared.remove(page);
        result.addAll(shared.keySet());
        result.sort((a, b) -> shared.get(a).equals(shared.get(b)) ? a.compareTo(b) : shared.get(b) - shared.get(a));
        return result;
    }

    /** The result page for the query q (link:URL or related:URL), at most num hits. */
    public String resultPage(String q, int num) {
        List<String> hits;
        if (q.startsWith("link:")) hits = linking(q.substring(5));
        else if (q.startsWith("related:")) hits = related(q.substring(8));
        else hits = new ArrayList<>();
        // Only the first num hits are ever served. A start offset is not read, so every answer is
        // result page 1.
        if (hits.size() > num) hits = hits.subList(0, num);
        StringBuilder b = new StringBuilder();
        b.append("<html><head><title>").append(esc(q)).append(" - Search</title></head><body>\n");
        b.append("<table width=100%><tr><td>Results 1 - ").append(hits.size()).append(" for ")
                .append(esc(q)).append("</td></tr></table>\n");
        for (String hit : hits) {
            String title = titles.getOrDefault(hit, hit);
            b.append("<p><a href=\"").append(esc(hit)).append("\">").append(esc(title)).append("</a><br>\n");
            // A cache: query gets an empty result page from this stub, not a stored copy of the
            // page.
            b.append("<font size=-1><a href=\"/search?q=cache:").append(esc(hit)).append("\">Cached</a> - ");
            b.append("<a href=\"/search?q=related:").append(esc(hit)).append("\">Similar pages</a></font></p>\n");
        }
        b.append("<div class=nav><table><tr><td>Result page: 1</td></tr></table></div>\n");
        b.append("</body></html>\n");
        return b.toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Serves on 127.0.0.1:port (0 picks a free port); returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String q = null;
        int num = 10;
        String raw = uri.getRawQuery();
        if (raw != null && uri.getPath().equals("/search")) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) continue;
                String name = pair.substring(0, eq);
                String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (name.equals("q")) q = value;
                else if (name.equals("num")) try { num = Integer.parseInt(value); } catch (NumberFormatException e) { }
            }
        }
        System.out.println(exchange.getRequestMethod() + " " + uri);
        if (q == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = resultPage(q, num).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java searchstub.SearchStub PORT DIR@BASEURL|LINKFILE...");
            System.exit(2);
        }
        String[] sources = new String[args.length - 1];
        System.arraycopy(args, 1, sources, 0, sources.length);
        SearchStub stub = new SearchStub(sources);
        int port = stub.start(Integer.parseInt(args[0]));
        System.out.println("SearchStub: " + stub.out.size() + " pages, on 127.0.0.1:" + port);
    }
}
