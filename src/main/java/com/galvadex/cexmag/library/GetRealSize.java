/*
 * Converts sizes designed for a base screen into pixels. It scales by factors kept on
 * StoreActivity and rounds to nearest by adding 0.5 before truncating.
 */
package com.galvadex.cexmag.library;

import com.galvadex.cexmag.store.StoreActivity;

public class GetRealSize {
	public static int getRealPosX(int posX) {
        return (int) (posX * StoreActivity.m_scalValX + 0.5f);
    }
	public static int getRealPosY(int posY) {
        return (int) (posY * StoreActivity.m_scalValY + 0.5f);
    }
	/*--------------------------------------------------- PDF VIEWER --------------------------------------------------------------*/
	
	public static int getPdfThumbnailLengthX(int length)
	{
		// Uses the shorter screen side against BASE_WIDTH, so the width scales the same in either
		// orientation; with a ratio of 1.5, 50 becomes 75.
		float r = Math.min(StoreActivity.screenwidth, StoreActivity.screenheight) / (float) StoreActivity.BASE_WIDTH;
		return  (int) (length * r + 0.5f);
	}
	
	public static int getPdfThumbnailLengthY(int length)
	{
		// Uses the longer screen side against BASE_HEIGHT, pairing with the X variant to size PDF
		// page thumbnails.
		float r = Math.max(StoreActivity.screenwidth, StoreActivity.screenheight) / (float) StoreActivity.BASE_HEIGHT;
		return  (int) (length * r + 0.5f);
	}
}
