/*
 * Checks GetRealSize against StoreActivity's static scale factors and screen sides, with results
 * rounded to the nearest integer.
 */
package com.galvadex.cexmag.library;

import static org.junit.Assert.assertEquals;

import com.galvadex.cexmag.store.StoreActivity;

import org.junit.Test;

public class GetRealSizeTest {

    @Test
    public void scalesByStoreFactorAndScreenSidesRoundingToNearest() {
        StoreActivity.m_scalValX = 1.5f;
        StoreActivity.m_scalValY = 0.75f;
        assertEquals(15, GetRealSize.getRealPosX(10));
        assertEquals(8, GetRealSize.getRealPosY(10)); // 7.5 rounds up
        // Both orientations must give the same size: with sides 640 and 960, 50 × 640 / 320 = 100
        // and 50 × 960 / 480 = 100.
        for (int[] screen : new int[][] { { 640, 960 }, { 960, 640 } }) {
            StoreActivity.screenwidth = screen[0];
            StoreActivity.screenheight = screen[1];
            assertEquals(100, GetRealSize.getPdfThumbnailLengthX(50)); // shorter side / 320
            assertEquals(100, GetRealSize.getPdfThumbnailLengthY(50)); // longer side / 480
        }
    }
}
