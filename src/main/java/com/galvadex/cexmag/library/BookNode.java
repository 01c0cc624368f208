/*
 * Describes one book file for the library lists: its name, absolute path, the path with its mount
 * prefix inverted, display metadata and settings. Identity rests on the path alone. equals and
 * compareTo compare paths, and hashCode hashes the path, so two nodes for the same file are equal
 * whatever their titles or series.
 */
package com.galvadex.cexmag.library;

import com.galvadex.cexmag.settings.books.BookSettings;

import java.io.File;

import org.briledex.utils.FileUtils;
import org.briledex.utils.LengthUtils;
import org.briledex.utils.StringUtils;

public class BookNode implements Comparable<BookNode> {

	public final String name;
	public final String path;
	public final String mpath;
	public final String title;
	public final String sernm;
	public final String issuedt;
	public final String issueid;
	public BookSettings settings;

	public BookNode(File file, String issId, String dispTitle,
			String dispSeries, String dispReleaseDt, BookSettings settings) {

		this.issueid = issId;
		this.title = dispTitle;
		this.sernm = dispSeries;
		this.issuedt = dispReleaseDt;
		this.name = file.getName();
		this.path = file.getAbsolutePath();
		// mpath lets lookups match the same file under its other mount prefix; RecentAdapter
		// indexes each node under both path and mpath.
		this.mpath = FileUtils.invertMountPrefix(path);
		this.settings = settings;
	}

	/**
	 * Builds a node from settings alone. All display metadata becomes empty strings, so the title,
	 * series and date sorts in RecentAdapter rank these nodes as equal.
	 */
	public BookNode(BookSettings settings) {
		File file = new File(settings.fileName);
		this.name = file.getName();
		this.path = file.getAbsolutePath();
		this.mpath = FileUtils.invertMountPrefix(path);
		this.settings = settings;
		this.title = "";
		this.sernm = "";
		this.issuedt = "";
		this.issueid = "";
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = this == obj;
		if (!result && obj instanceof BookNode) {
			// Equality is delegated to the path comparison, which keeps equals consistent with
			// compareTo and hashCode.
			result = compareTo((BookNode) obj) == 0;
		}
		return result;
	}

	@Override
	public int hashCode() {
		String p = LengthUtils.safeString(this.path);
		return p.hashCode();
	}

	@Override
	public int compareTo(BookNode another) {
		return this == another ? 0 : StringUtils.compareNatural(this.path,
				another.path);
	}
}
