/*
 * List view of recent books backed by a RecentAdapter. A tap on an item that is not a directory
 * deletes the book through the host when the library's delete flag is set. Otherwise it opens the
 * book when its download state is complete, and in any other case nothing happens.
 */
package com.galvadex.cexmag.library;

import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galvadex.cexmag.AppFinal;

import java.io.File;

public class RecentBooksView extends ListView implements AdapterView.OnItemClickListener {

    protected final IBrowserActivity base;
    protected final RecentAdapter adapter;

    public RecentBooksView(final IBrowserActivity base, final RecentAdapter adapter) {
        super(base.getContext());
        this.base = base;
        this.adapter = adapter;
        this.setAdapter(adapter);
        this.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        this.setOnItemClickListener(this);
    }

    /**
     * {@inheritDoc}
     * 
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
     *      android.view.View, int, long)
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's list as last sorted in getView.
        final BookNode node = adapter.getItem(position);
        if (node != null) {
            final File file = new File(node.path);
            if (!file.isDirectory()) {
            	if(LibraryActivity.m_bDelete){
            		base.deleteBook(node);
            	}
            	else if(!LibraryActivity.m_bDelete && (base.getItemState(node.issueid,node.path)) == AppFinal.Complete_State){
            		base.showDocument(Uri.fromFile(file));
            	}
                
            }
        }  
    }
}
