/*
 * Adapter for the recent-books list. It holds an ordered list of BookNode for display and a map
 * from path to node for lookup. setBooks rebuilds both from book settings and skips files the
 * extension filter rejects. addNode and removeBook keep the list and map in step, registering each
 * node under its path and its inverted-mount path. Each getView call re-sorts the list by the
 * host's tidy mode before picking the row, then fills in title, series, a download-state label and
 * a thumbnail.
 */
package com.galvadex.cexmag.library;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvadex.cexmag.AppFinal;
import com.galvadex.cexmag.R;
import com.galvadex.cexmag.settings.books.BookSettings;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.briledex.common.filesystem.FileExtensionFilter;
import org.briledex.utils.FileUtils;

public class RecentAdapter extends BaseAdapter {

    final IBrowserActivity base;
    
    private final List<BookNode> books = new ArrayList<BookNode>();
    /**
     * One node may sit here under two keys, path and mpath.
     */
    private final Map<String, BookNode> nodes = new HashMap<String, BookNode>();
    
    public RecentAdapter(final IBrowserActivity base) {
        this.base = base;
    }

    /**
     * {@inheritDoc}
     * 
     * @see android.widget.Adapter#getCount()
     */
    public int getCount() {
        return books.size();
    }

    /**
     * {@inheritDoc}
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    public BookNode getItem(int position) {
        return books.get(position);
    }

    /**
     * {@inheritDoc}
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * {@inheritDoc}
     * 
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    public View getView(final int position, final View view, final ViewGroup parent) {
        final ViewHolder holder = BaseViewHolder.getOrCreateViewHolder(ViewHolder.class,
                R.layout.recentitem, view, parent);
        // Sorting runs on every row bind, so the node at a position depends on the current mode;
        // any other mode keeps the existing order.
        switch (base.getTidyMode()){
	        	case AppFinal.Tidy_BY_TITLE:
	        		Collections.sort(books, sDisplayTitleComparator);
	        		break;
	        	case AppFinal.Tidy_BY_SERIES:
	        		Collections.sort(books, sDisplaySeriesComparator);
	        		break;
	        	case AppFinal.Tidy_BY_RELEASEDT:
	        		Collections.sort(books, sDisplayReleaseDtComparator);
	        		break;
        	}
        BookNode node = books.get(position);
        holder.group.setBackgroundColor(Color.WHITE);
        holder.name.setText(node.title);
        holder.info.setText(node.sernm);
        // The host is queried again for each check; a row whose state matches none of these keeps
        // the label text already on its view.
        if((base.getItemState(node.issueid,node.path)) == AppFinal.Downloading_State)
			holder.fileSize.setText("downloading...  ");
        if((base.getItemState(node.issueid,node.path)) == AppFinal.DownloadPause_State)
			holder.fileSize.setText("pause  ");
        if((base.getItemState(node.issueid,node.path)) == AppFinal.Complete_State)
			holder.fileSize.setText(">  ");
        if((base.getItemState(node.issueid,node.path)) == AppFinal.ReDownloadState)
			holder.fileSize.setText("pause  ");
        base.loadThumbnail(node.path, holder.imageView, 0);
            
        return holder.getView();
    }

    public void clearBooks() {
        books.clear();
        nodes.clear();
        notifyDataSetChanged();
    }

    public BookNode getNode(String path) {
        // Tries the given path first, then its inverted-mount form, so a path under either mount
        // prefix finds the node; a null mpath skips the second lookup.
        BookNode n = nodes.get(path);
        if (n == null) {
            String mpath = FileUtils.invertMountPrefix(path);
            n = mpath != null ? nodes.get(mpath) : null;
        }
        return n;
    }

    public void setBooks(final Collection<BookSettings> books, final FileExtensionFilter f) {
        this.books.clear();
        this.nodes.clear();
        for (BookSettings bs : books) {
            // A null filter accepts every book.
            if (f != null && !f.accept(bs.fileName)) {
                continue;
            }
            BookNode node = new BookNode(bs);
            addNode(node);
        }
        // Observers are notified once, after the whole rebuild.
        notifyDataSetChanged();
    }

    /**
     * Does not notify observers, so callers outside setBooks must call notifyDataSetChanged.
     * Adding an already-present path appends a second list entry and replaces the map entry.
     */
    public void addNode(BookNode node) {
        books.add(node);
        nodes.put(node.path, node);
        if (node.mpath != null) {
            nodes.put(node.mpath, node);
        }
    }

    public void removeBook(BookNode book) {
        // List removal uses BookNode.equals, so any node with the same path matches; the map is
        // updated and observers notified only if something was removed.
        if (books.remove(book)) {
            nodes.remove(book.path);
            if (book.mpath != null) {
                nodes.remove(book.mpath);
            }
            notifyDataSetChanged();
        }
    }

    public static class ViewHolder extends BaseViewHolder {

        RelativeLayout group;
        TextView name, info, fileSize;
        ImageView imageView;

        @Override
        public void init(final View view) {
            super.init(view);
            // Runs once per inflated row via getOrCreateViewHolder, caching the child views so
            // later binds skip the lookups.
            group = (RelativeLayout) view.findViewById(R.id.recentItemGroup);
            name = (TextView) view.findViewById(R.id.recentItemName);
            imageView = (ImageView) view.findViewById(R.id.recentItemIcon);
            info = (TextView) view.findViewById(R.id.recentItemInfo);
            fileSize = (TextView) view.findViewById(R.id.recentItemfileSize);
        }
    }
    
    static final Comparator<BookNode> sDisplayTitleComparator = new Comparator<BookNode>() {

        // Each comparator keeps its own locale-sensitive Collator for the default locale.
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(BookNode object1, BookNode object2) {
            return collator.compare(object1.title, object2.title);
        }
    };
    
    static final Comparator<BookNode> sDisplaySeriesComparator = new Comparator<BookNode>() {

        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(BookNode object1, BookNode object2) {
            return collator.compare(object1.sernm, object2.sernm);
        }
    };
    
    static final Comparator<BookNode> sDisplayReleaseDtComparator = new Comparator<BookNode>() {

        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(BookNode object1, BookNode object2) {
            // The operands are swapped, so release dates sort in descending collation order.
            return collator.compare(object2.issuedt,object1.issuedt);
        }
    };
}
