/*
 * Stand-in for the magazine store's web service (store.example, magazine-service.example,
 * magazine-api.example, www.magazine.example), which these machines cannot reach. It serves, from the
 * catalog in stubs/catalog (catalog.properties plus its files):
 *   /mag/get_issue.php    issue lists per category (cat=) or search (q=), paged by limit_start/limit_dur
 *   /genrss_ts.php        the slider RSS feed, built from the featured issues
 *   /mag/add_counter.php  action=DWL adds a download to an issue's count, action=DLT records a deletion
 *   /v2/dv_action.php     action=REG records a device token (id=)
 *   /mag/covers/, /mag/slider/, /mag/issue/<issue_id>/<file>  images and issue files (Range supported)
 *   /mag/issue.htm?id=    an issue's page (the slider links); /about.htm, /announce.htm, /price.htm
 * Clients reach it as an HTTP proxy (http.proxyHost/http.proxyPort), so it answers any host and
 * dispatches on the path only.
 * Run: java -cp target/classes storestub.StoreServer [port]   (catalog: -Dstorestub.catalog=DIR)
 */
package storestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class StoreServer {
	/** Base of every URL the server hands out; the app's own prefix (StoreActivity.URL_PREFIX). */
	static final String BASE = "http://store.example/mag/";

	static final class Issue {
		String id, title, series, release, publisher, description, price, category, cover, slider, file;
		boolean featured;
		int initialDownloads, pages;
		long size;
	}

	private final HttpServer http;
	private final File dir;
	private final List<Issue> issues = new ArrayList<>();
	private final Map<String, AtomicInteger> downloads = new ConcurrentHashMap<>();
	private final List<String> deletions = Collections.synchronizedList(new ArrayList<>());
	private final List<String> tokens = Collections.synchronizedList(new ArrayList<>());
	private final List<String> listRequests = Collections.synchronizedList(new ArrayList<>());

	private StoreServer(int port, File catalogDir) throws IOException {
		dir = catalogDir;
		loadCatalog();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "storestub");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	/** Starts the server on the port (0 = a free one), with the catalog of -Dstorestub.catalog or stubs/catalog. */
	public static StoreServer start(int port) {
		try {
			return new StoreServer(port, new File(System.getProperty("storestub.catalog", "stubs/catalog")));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Downloads counted for the issue: its catalog figure plus every DWL call. */
	public int downloadCount(String issueId) {
		AtomicInteger n = downloads.get(issueId);
		return n == null ? 0 : n.get();
	}

	/** Issue ids of the DLT calls received, in order. */
	public List<String> deletions() {
		return new ArrayList<>(deletions);
	}

	/** Device tokens of the REG calls received, in order. */
	public List<String> registeredTokens() {
		return new ArrayList<>(tokens);
	}

	/** Path and query of every issue-list request received, in order. */
	public List<String> listRequests() {
		return new ArrayList<>(listRequests);
	}

	public static void main(String[] args) {
		StoreServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Store stand-in serving " + s.issues.size() + " issues from " + s.dir + " on 127.0.0.1:" + s.port()
				+ " (clients: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port() + ")");
	}

	// ---- catalog ----

	private void loadCatalog() throws IOException {
		Properties p = new Properties();
		try (Reader r = new InputStreamReader(new java.io.FileInputStream(new File(dir, "catalog.properties")), StandardCharsets.UTF_8)) {
			p.load(r);
		}
		for (String id : p.getProperty("issues", "").split(",")) {
			id = id.trim();
			if (id.isEmpty())
				continue;
			Issue is = new Issue();
			is.id = id;
			is.title = req(p, id, "title");
			is.series = req(p, id, "series");
			is.release = req(p, id, "release");
			is.publisher = req(p, id, "publisher");
			is.description = req(p, id, "description");
			is.price = req(p, id, "price");
			is.category = req(p, id, "category");
			is.cover = req(p, id, "cover");
			is.file = req(p, id, "file");
			is.featured = Boolean.parseBoolean(p.getProperty(id + ".featured", "false"));
			is.slider = p.getProperty(id + ".slider");
			if (is.featured && is.slider == null)
				throw new IOException("featured issue " + id + " has no slider image");
			is.initialDownloads = Integer.parseInt(p.getProperty(id + ".downloads", "0"));
			File f = new File(dir, "issues/" + is.file);
			is.size = f.length();
			is.pages = countPages(f);
			downloads.put(id, new AtomicInteger(is.initialDownloads));
			issues.add(is);
		}
		// Newest first: the order of every list and of the slider.
		issues.sort(Comparator.comparing((Issue i) -> i.release).reversed().thenComparing(i -> i.id));
	}

	private static String req(Properties p, String id, String field) throws IOException {
		String v = p.getProperty(id + "." + field);
		if (v == null || v.trim().isEmpty())
			throw new IOException("catalog: issue " + id + " lacks " + field);
		return v.trim();
	}

	private static final Pattern PDF_PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

	/** Pages of a PDF (its page objects) or of an image issue (.zip: its images). */
	static int countPages(File f) throws IOException {
		if (!f.isFile())
			throw new IOException("catalog: missing issue file " + f);
		String name = f.getName().toLowerCase(Locale.ROOT);
		int n = 0;
		if (name.endsWith(".zip")) {
			try (ZipFile z = new ZipFile(f)) {
				for (ZipEntry e : Collections.list(z.entries())) {
					String en = e.getName().toLowerCase(Locale.ROOT);
					if (en.endsWith(".png") || en.endsWith(".jpg") || en.endsWith(".jpeg"))
						n++;
				}
			}
		} else {
			Matcher m = PDF_PAGE.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1));
			while (m.find())
				n++;
		}
		return n;
	}

	// ---- dispatch ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.equals("/mag/get_issue.php")) {
				listRequests.add(path + "?" + ex.getRequestURI().getRawQuery());
				send(ex, 200, "text/xml; charset=utf-8", issueList(q));
			} else if (path.equals("/genrss_ts.php")) {
				if ("ce_MGF".equals(q.get("feed_id")))
					send(ex, 200, "application/rss+xml; charset=utf-8", sliderFeed());
				else
					send(ex, 404, "text/plain", "unknown feed");
			} else if (path.equals("/mag/add_counter.php")) {
				counter(ex, q);
			} else if (path.equals("/v2/dv_action.php")) {
				String id = q.get("id");
				if ("REG".equals(q.get("action")) && id != null && !id.isEmpty()) {
					tokens.add(id);
					send(ex, 200, "text/xml; charset=utf-8", "<response><status>OK</status></response>");
				} else {
					send(ex, 400, "text/xml; charset=utf-8", "<response><status>BAD_REQUEST</status></response>");
				}
			} else if (path.startsWith("/mag/covers/") || path.startsWith("/mag/slider/")) {
				sendFile(ex, safeFile(path.substring("/mag/".length())));
			} else if (path.startsWith("/mag/issue/")) {
				String[] parts = path.substring("/mag/issue/".length()).split("/");
				Issue is = parts.length == 2 ? find(parts[0]) : null;
				sendFile(ex, is != null && is.file.equals(parts[1]) ? new File(dir, "issues/" + is.file) : null);
			} else if (path.equals("/mag/issue.htm")) {
				Issue is = find(q.get("id"));
				if (is == null)
					send(ex, 404, "text/plain", "no such issue");
				else
					send(ex, 200, "text/html; charset=utf-8", "<html><head><title>" + esc(is.title) + "</title></head><body><h1>"
							+ esc(is.title) + "</h1><p>" + esc(is.series) + ", " + esc(is.release) + "</p><p>" + esc(is.description)
							+ "</p><img src=\"" + BASE + "covers/" + is.cover + "\"></body></html>");
			} else if (path.equals("/about.htm") || path.equals("/announce.htm") || path.equals("/price.htm")) {
				sendFile(ex, new File(dir, "pages" + path));
			} else {
				send(ex, 404, "text/plain", "not found");
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private Issue find(String id) {
		for (Issue is : issues)
			if (is.id.equals(id))
				return is;
		return null;
	}

	/** A file under the catalog folder for a path of plain names (no "..", no hidden files). */
	private File safeFile(String rel) {
		for (String part : rel.split("/"))
			if (part.isEmpty() || part.startsWith("."))
				return null;
		return new File(dir, rel);
	}

	// ---- issue lists ----

	private String issueList(Map<String, String> q) {
		if (!"Android".equals(q.get("platform")))
			return failure("BAD_PLATFORM");
		List<Issue> match = new ArrayList<>();
		if (q.containsKey("q")) {
			String text = q.get("q").trim().toLowerCase(Locale.ROOT);
			if (text.isEmpty())
				return failure("EMPTY_QUERY");
			for (Issue is : issues)
				if (is.title.toLowerCase(Locale.ROOT).contains(text) || is.series.toLowerCase(Locale.ROOT).contains(text)
						|| is.description.toLowerCase(Locale.ROOT).contains(text))
					match.add(is);
		} else {
			String cat = q.get("cat");
			if (cat == null || !cat.equals("all") && !cat.equals("free") && issues.stream().noneMatch(is -> is.category.equals(cat)))
				return failure("NO_CATEGORY");
			for (Issue is : issues)
				if (cat.equals("all") || cat.equals(is.category) || (cat.equals("free") && Float.parseFloat(is.price) == 0f))
					match.add(is);
		}
		int start, dur;
		try {
			start = Integer.parseInt(q.get("limit_start"));
			dur = Integer.parseInt(q.get("limit_dur"));
		} catch (NumberFormatException e) {
			return failure("BAD_LIMIT");
		}
		if (start < 0 || dur < 0)
			return failure("BAD_LIMIT");
		List<Issue> page = match.subList(Math.min(start, match.size()), (int) Math.min((long) start + dur, match.size()));
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>\n<status>OK</status>\n");
		sb.append("<totalresultCount>").append(match.size()).append("</totalresultCount>\n");
		sb.append("<resultCount>").append(page.size()).append("</resultCount>\n<issues>\n");
		for (Issue is : page) {
			sb.append("<issue>\n");
			tag(sb, "issue_id", is.id);
			tag(sb, "title", is.title);
			tag(sb, "series_nm", is.series);
			tag(sb, "release_dt", is.release);
			tag(sb, "publisher", is.publisher);
			tag(sb, "description", is.description);
			tag(sb, "category", is.category);
			tag(sb, "price", is.price);
			tag(sb, "page_cnt", String.valueOf(is.pages));
			tag(sb, "size", String.valueOf(is.size));
			tag(sb, "download_cnt", String.valueOf(downloadCount(is.id)));
			tag(sb, "thumbnail", BASE + "covers/" + is.cover);
			tag(sb, "filename", BASE + "issue/" + is.id + "/" + is.file);
			sb.append("</issue>\n");
		}
		return sb.append("</issues>\n</response>\n").toString();
	}

	private static String failure(String status) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>\n<status>" + status
				+ "</status>\n<totalresultCount>0</totalresultCount>\n<resultCount>0</resultCount>\n</response>\n";
	}

	private String sliderFeed() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n");
		tag(sb, "title", "CexMag featured issues");
		tag(sb, "link", BASE);
		tag(sb, "description", "Featured issues of the store");
		for (Issue is : issues) {
			if (!is.featured)
				continue;
			sb.append("<item>\n");
			tag(sb, "id", is.id);
			tag(sb, "title", is.title);
			tag(sb, "link", BASE + "issue.htm?id=" + is.id);
			tag(sb, "emb_url", BASE + "slider/" + is.slider);
			sb.append("</item>\n");
		}
		return sb.append("</channel>\n</rss>\n").toString();
	}

	// ---- counters ----

	private void counter(HttpExchange ex, Map<String, String> q) throws IOException {
		String action = q.getOrDefault("action", "");
		Issue is = find(q.get("issue_id"));
		if (is == null) {
			send(ex, 404, "text/xml; charset=utf-8", "<response><status>NO_ISSUE</status></response>");
			return;
		}
		if (action.equals("DWL")) {
			downloads.get(is.id).incrementAndGet();
		} else if (action.equals("DLT")) {
			deletions.add(is.id);
		} else {
			send(ex, 400, "text/xml; charset=utf-8", "<response><status>BAD_ACTION</status></response>");
			return;
		}
		send(ex, 200, "text/xml; charset=utf-8", "<response><status>OK</status><download_cnt>" + downloadCount(is.id)
				+ "</download_cnt></response>");
	}

	// ---- HTTP helpers ----

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null)
			return m;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
				m.put(k, v);
			}
		}
		return m;
	}

	private static void tag(StringBuilder sb, String name, String text) {
		sb.append('<').append(name).append('>').append(esc(text)).append("</").append(name).append(">\n");
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

	/** Sends a file whole (200) or from the byte a "Range: bytes=a-" header names (206; 416 past its end). */
	private static void sendFile(HttpExchange ex, File f) throws IOException {
		if (f == null || !f.isFile()) {
			send(ex, 404, "text/plain", "not found");
			return;
		}
		long len = f.length(), from = 0, to = len - 1;
		int code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m != null && m.matches()) {
			from = Long.parseLong(m.group(1));
			if (from >= len) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
		}
		String n = f.getName().toLowerCase(Locale.ROOT);
		ex.getResponseHeaders().set("Content-Type", n.endsWith(".png") ? "image/png" : n.endsWith(".pdf") ? "application/pdf"
				: n.endsWith(".zip") ? "application/zip" : n.endsWith(".htm") ? "text/html; charset=utf-8" : "application/octet-stream");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		long count = to - from + 1;
		ex.sendResponseHeaders(code, count);
		try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(from);
			byte[] buf = new byte[8192];
			while (count > 0) {
				int c = in.read(buf, 0, (int) Math.min(buf.length, count));
				if (c < 0)
					break;
				out.write(buf, 0, c);
				count -= c;
			}
		}
	}
}
