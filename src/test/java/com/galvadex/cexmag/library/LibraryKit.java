/*
 * Shared steps of the library tests. It builds paths to the app's folders under external storage
 * and opens the store, detail screen and library through Robolectric. It finds store tiles and
 * shelf cells by their text, and writes a finished issue with its mag info. Gate is a local HTTP
 * proxy that can stall issue downloads. Lookups return null when nothing matches, so tests poll
 * them with waitFor until views appear. Gate publishes its port as the http.proxyPort system
 * property, and its accept loop runs until close().
 */
package com.galvadex.cexmag.library;

import static com.galvadex.cexmag.testsupport.StubNet.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvadex.cexmag.R;
import com.galvadex.cexmag.settings.TextPref;
import com.galvadex.cexmag.store.DetailViewActivity;
import com.galvadex.cexmag.store.StoreActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Shared steps of the library tests. */
final class LibraryKit {
	private LibraryKit() {
	}

	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	static String ext() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	static File mag(String issue, String file) {
		// The issue's folder under mags, where a download is written as it arrives and where a
		// finished file stays.
		return new File(ext() + "/CexMag/mags/" + issue + "/" + file);
	}

	static File placeholder(String issue, String file) {
		// The tests take this file's presence as "still downloading" and its absence as
		// "finished".
		return new File(ext() + "/CexMag/maginfo/temp/" + issue + "/" + file);
	}

	static File catalogFile(String file) {
		// Relative to the working directory: the catalog copy a downloaded issue is compared with.
		return new File("stubs/catalog/issues/" + file);
	}

	/** Opens the store and waits until its first list is shown. */
	static StoreActivity openStore() {
		StoreActivity a = Robolectric.buildActivity(StoreActivity.class).setup().get();
		// Returns only once the January tile exists; tile() gives null until the store's list has
		// been laid out.
		waitFor("store list", () -> tile(a, "Tech Today January") != null);
		return a;
	}

	static View tile(Activity store, String title) {
		// Tiles are child groups of CollectionView, and a tile matches when one of its direct
		// TextView children reads exactly the title.
		ViewGroup grid = (ViewGroup) store.findViewById(R.id.CollectionView);
		for (int i = 0; i < grid.getChildCount(); i++) {
			ViewGroup t = (ViewGroup) grid.getChildAt(i);
			for (int j = 0; j < t.getChildCount(); j++)
				if (t.getChildAt(j) instanceof TextView && title.equals(((TextView) t.getChildAt(j)).getText().toString()))
					return t;
		}
		return null;
	}

	static boolean coverShown(ViewGroup tile) {
		// A tile's cover counts as shown once one of its ImageView children holds a
		// BitmapDrawable.
		for (int j = 0; j < tile.getChildCount(); j++)
			if (tile.getChildAt(j) instanceof ImageView && ((ImageView) tile.getChildAt(j)).getDrawable() instanceof BitmapDrawable)
				return true;
		return false;
	}

	/** Store tile, then the detail screen's function button: the library it opens. */
	static LibraryActivity getIssue(StoreActivity store, String title) {
		waitFor("cover", () -> coverShown((ViewGroup) tile(store, title)));
		tile(store, title).performClick();
		DetailViewActivity detail = Robolectric
				.buildActivity(DetailViewActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
		detail.findViewById(R.id.FuncBtn).performClick();
		return open(shadowOf(detail).getNextStartedActivity());
	}

	static LibraryActivity open(Intent intent) {
		LibraryActivity lib = Robolectric.buildActivity(LibraryActivity.class, intent).setup().get();
		waitFor("layout", () -> true);
		return lib;
	}

	/** The detail screen's function button for the selected issue (the screen is closed again). */
	static String funcButton() {
		ActivityController<DetailViewActivity> c = Robolectric.buildActivity(DetailViewActivity.class).setup();
		String text = ((TextView) c.get().findViewById(R.id.FuncBtn)).getText().toString();
		c.pause().stop().destroy();
		return text;
	}

	static GridView shelf(LibraryActivity lib) {
		// Child 0 of the view flipper is the shelf grid.
		return (GridView) lib.getViewflipper().getChildAt(0);
	}

	/** The shelf cell of the book with that title, or null. */
	static View cell(LibraryActivity lib, String title) {
		GridView g = shelf(lib);
		// Only the grid's laid-out children are searched, so a cell not yet laid out reads as
		// absent.
		for (int i = 0; i < g.getChildCount(); i++)
			if (title.equals(text(g.getChildAt(i), R.id.thumbnailText)))
				return g.getChildAt(i);
		return null;
	}

	static List<String> shelfTitles(LibraryActivity lib) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < shelf(lib).getChildCount(); i++)
			l.add(text(shelf(lib).getChildAt(i), R.id.thumbnailText));
		return l;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void tap(LibraryActivity lib, String title) {
		GridView g = shelf(lib);
		// The title must be on the shelf; its child index serves as both position and id of the
		// item click.
		int pos = g.indexOfChild(cell(lib, title));
		g.performItemClick(g.getChildAt(pos), pos, pos);
	}

	/** An issue as a finished download leaves it: its file and its mag info. */
	static File finished(String issue, String file, String title, String series, String released) throws Exception {
		File f = mag(issue, file);
		f.getParentFile().mkdirs();
		// Three bytes are enough for the file to exist and be listed; the content is not a
		// readable issue.
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		TextPref p = new TextPref(ext() + "/CexMag/magdata/maginfo.txt");
		p.Ready();
		// The library reads the keys <issue>_TITLE, _SERNM and _RELEASEDT for title, series and
		// release date, written between Ready and EndReady and committed before the end.
		p.WriteString(issue + "_TITLE", title);
		p.WriteString(issue + "_SERNM", series);
		p.WriteString(issue + "_RELEASEDT", released);
		p.CommitWrite();
		p.EndReady();
		return f;
	}

	/**
	 * A slow network: an HTTP proxy in front of the store stand-in. While hold >= 0 it sends only
	 * that many bytes of an issue file and keeps the connection until pass() or drop().
	 */
	static final class Gate {
		final ServerSocket ss;
		/**
		 * Port of the server that every request is forwarded to.
		 */
		final int target;
		/**
		 * -1 passes issue files whole; 0 or more is the byte count sent before the connection is
		 * held.
		 */
		volatile int hold = -1;
		/** The Range header ("" for none) of each issue-file request. */
		final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
		/**
		 * Starts with no permits; each pass() or drop() releases one, letting one stalled serve()
		 * continue.
		 */
		private final Semaphore go = new Semaphore(0);
		/**
		 * The connection last stalled, which drop() breaks.
		 */
		private volatile Socket held;

		Gate(int targetPort) throws Exception {
			target = targetPort;
			// Port 0 takes any free port, bound to loopback only.
			ss = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			// One daemon thread accepts, and each connection is served on its own daemon thread;
			// when close() shuts the socket, accept throws and daemon() ends the loop silently.
			daemon(() -> {
				while (true) {
					Socket c = ss.accept();
					daemon(() -> serve(c));
				}
			});
			System.setProperty("http.proxyPort", String.valueOf(ss.getLocalPort()));
		}

		interface Body {
			void run() throws Exception;
		}

		static void daemon(Body b) {
			Thread t = new Thread(() -> {
				try {
					b.run();
				} catch (Exception e) {
				}
			});
			t.setDaemon(true);
			t.start();
		}

		private void serve(Socket c) throws Exception {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream req = new ByteArrayOutputStream();
			// Only the headers are read, up to the blank line that ends them.
			while (!req.toString("ISO-8859-1").endsWith("\r\n\r\n"))
				req.write(in.read());
			StringBuilder head = new StringBuilder();
			String range = "";
			// The Range value is kept for the ranges log, and any Connection header is dropped so
			// the forwarded request can ask for close.
			for (String line : req.toString("ISO-8859-1").split("\r\n")) {
				if (line.toLowerCase().startsWith("range:"))
					range = line.substring(6).trim();
				if (!line.toLowerCase().contains("connection:"))
					head.append(line).append("\r\n");
			}
			// Only a request line containing /mag/issue/ counts as an issue file, so only those
			// are logged and cut by hold.
			boolean file = head.toString().split("\r\n")[0].contains("/mag/issue/");
			if (file)
				ranges.add(range);
			byte[] resp;
			try (Socket s = new Socket(InetAddress.getLoopbackAddress(), target)) {
				// Connection: close makes the server end its stream, so readAllBytes returns the
				// whole response.
				s.getOutputStream().write((head + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				resp = s.getInputStream().readAllBytes();
			}
			String all = new String(resp, StandardCharsets.ISO_8859_1);
			int split = all.indexOf("\r\n\r\n");
			StringBuilder rhead = new StringBuilder();
			// The response headers are passed on without Connection, and close is added so the
			// client opens a new connection for each request.
			for (String line : all.substring(0, split).split("\r\n"))
				if (!line.toLowerCase().startsWith("connection:"))
					rhead.append(line).append("\r\n");
			byte[] h = (rhead + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
			// The body starts after the blank line. For an issue file with hold 1000 and a
			// 2340-byte body, 1000 bytes go now and 1340 wait; otherwise first equals n and
			// everything goes at once.
			int bodyAt = split + 4, n = resp.length - bodyAt, first = file && hold >= 0 ? Math.min(hold, n) : n;
			OutputStream out = c.getOutputStream();
			out.write(h);
			out.write(resp, bodyAt, first);
			out.flush();
			// When part is held, the socket is recorded and the thread blocks on go. After pass()
			// the rest is written; after drop() the socket is already closed, the write throws,
			// and daemon() swallows it.
			if (first < n) {
				held = c;
				go.acquire();
				out.write(resp, bodyAt + first, n - first);
			}
			c.close();
		}

		/** The held connection breaks off. */
		void drop() throws Exception {
			// A connection must already be held, and it is closed before the permit is released,
			// so the woken thread finds its socket broken.
			held.close();
			go.release();
		}

		/** Issue files go through whole from now on, the held one too. */
		void pass() {
			// hold is reset before the release, so later issue requests are not cut and the one
			// currently waiting gets its remaining bytes.
			hold = -1;
			go.release();
		}

		void close() throws Exception {
			// Closing the listening socket ends the accept loop; http.proxyPort keeps the old
			// port.
			ss.close();
		}
	}
}
