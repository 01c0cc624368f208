/*
 * A translucent gray horizontal strip that holds one PageGalleryView stretched to fill it, sized
 * to the full parent width and a scaled thumbnail height; the reader activity builds it once and
 * reaches the gallery through getCurrentGallery to set the selected page.
 */
package com.galvadex.cexmag.pdfreader;

import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galvadex.cexmag.library.GetRealSize;
import com.galvadex.cexmag.library.PageGalleryView;

import org.briledex.utils.LayoutUtils;

public class PageGalleryControl extends LinearLayout {

	public PageGalleryView m_objPageGalleryView;

	public PageGalleryControl(PdfReaderActivity showActivity)
	{
		super(showActivity);
		
		this.setOrientation(HORIZONTAL);
		this.setBackgroundColor(Color.GRAY);
		// Alpha 127 of 255 leaves the gray about half transparent, so the page underneath shows
		// through the strip.
		this.getBackground().setAlpha(127);
				
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
											   GetRealSize.getPdfThumbnailLengthY(75));		
		this.setLayoutParams(params);
		
        m_objPageGalleryView = new PageGalleryView(showActivity);
        this.addView(LayoutUtils.fillInParent(this, m_objPageGalleryView));
	}
	
	public PageGalleryView getCurrentGallery()
	{
		return m_objPageGalleryView;
	}
}
