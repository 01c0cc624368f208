/*
 * Horizontal strip of page thumbnails for the PDF reader. The constructor taking the reader
 * activity fetches its document model, installs an adapter with one item per page, and listens for
 * clicks, which jump the reader to that page. Each row is rendered by asking the model's decode
 * service for a bitmap sized from scaled base dimensions. The selection callbacks do nothing.
 */
package com.galvadex.cexmag.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.galvadex.cexmag.R;
import com.galvadex.cexmag.pdfreader.PdfReaderActivity;

import org.ebookdroid.common.bitmaps.IBitmapRef;
import org.ebookdroid.core.models.DocumentModel;

public class PageGalleryView extends Gallery implements
        AdapterView.OnItemClickListener,  AdapterView.OnItemSelectedListener {
	
    private PdfReaderActivity pdfViewer;
    private DocumentModel mDocModel;
        
    final int
    paddingLeft=0,
    paddingTop=GetRealSize.getRealPosY(3),
    paddingRight=0,
    paddingBottom=GetRealSize.getRealPosY(3),
    spaceWidth = GetRealSize.getRealPosX(5);
    
    /**
     * A base 50 by 60 box scaled to the screen, requested from createThumbnail for every page.
     */
    int
    thumbnailImageWidth = GetRealSize.getPdfThumbnailLengthX(50),
    thumbnailImageHeight = GetRealSize.getPdfThumbnailLengthY(60);
    
    public PageGalleryView(Context context)
    {
    	super(context);
    }
    
    public PageGalleryView(PdfReaderActivity c) {
        super(c);
        this.pdfViewer = c;
        // The model is fetched before the adapter is created, because the adapter reads the page
        // count from it.
        mDocModel = c.getController().getDocumentModel();
        
        setAdapter(new ThumbnailAdapter(c));
        setSpacing(spaceWidth);
        setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);  
        setOnItemClickListener(this);
        setOnItemSelectedListener(this);
    }

    public class ThumbnailAdapter extends BaseAdapter {
        
    	ImageView[] pageIvThumbnail;
    	
    	public ThumbnailAdapter(Context context) {
    		pageIvThumbnail = new ImageView[mDocModel.getPageCount()];
    	}
    	
    	public int getCount() {
            return mDocModel.getPageCount();
        }

        public Object getItem(int position) {
            return pageIvThumbnail[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	
			final BooksAdapter.ViewHolder holder = BaseViewHolder.getOrCreateViewHolder(
					BooksAdapter.ViewHolder.class, R.layout.pagethumbnail, convertView, parent);
			
			// Renders the page again on every bind, including recycled rows; a null bitmap
			// reference clears the image rather than failing.
			final IBitmapRef bitmapRef = mDocModel.decodeService.createThumbnail(
					true, thumbnailImageWidth, thumbnailImageHeight, position, 
					mDocModel.getPageByDocIndex(position).type.getInitialRect());
			final Bitmap bitmap = bitmapRef != null ? bitmapRef.getBitmap() : null;
			holder.ivPageThumbnail.setImageBitmap(bitmap);
			// Shows a 1-based page number: position 0 displays "1".
			holder.tvPageIndex.setText(String.valueOf(position+1));
			holder.getView().setId(position);
			
			return holder.getView();
        }
    }


	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}


	public void onNothingSelected(AdapterView<?> parent) {
	}


	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Passes the 0-based adapter position straight to jumpToPage, so item positions must line
		// up with document page indexes.
		pdfViewer.getController().jumpToPage(position, 0, 0, false);
	}
}
