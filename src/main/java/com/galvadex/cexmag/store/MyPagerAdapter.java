/*
 * Supplies a fixed number of store page fragments to a ViewPager and, as its page-change listener,
 * shrinks the current page and enlarges the next one while the user drags between them. getItem
 * sets each new fragment's starting scale, onPageScrolled finds the live fragments by their pager
 * tags and changes their root layout scales, and onPageSelected records the selected index.
 */
package com.galvadex.cexmag.store;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.galvadex.cexmag.R;

public class MyPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener
{

    private MyLinearLayout cur = null;
    private MyLinearLayout next = null;
    private StoreActivity context;
    private FragmentManager fm;
    private float scale;
    private int currentPage = 0;

    public MyPagerAdapter(StoreActivity context, FragmentManager fm)
    {
        super(fm);
        this.fm = fm;
        this.context = context;
    }
    
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public Fragment getItem(int position)
    {
        // The scale is fixed when the fragment is created, so with page 2 selected getItem(2) gets
        // BIG_SCALE and getItem(3) gets SMALL_SCALE.
        if (position == getCurrentPage()) {
            scale = StoreActivity.BIG_SCALE;
        }
        else {
            scale = StoreActivity.SMALL_SCALE;
        }
        
        Log.d("get Item", ""+position);
        // Folds the adapter position into the range 0 to PAGES-1.
        int realPosition = position % StoreActivity.PAGES;
        
        return MyFragment.newInstance(context, realPosition, scale);
    }

    
    @Override
    public int getCount()
    {
        return StoreActivity.PAGES;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // Moves both scales by DIFF_SCALE times the offset: at offset 0 the current page has
        // BIG_SCALE and the next SMALL_SCALE, and at 0.5 each has moved half of DIFF_SCALE.
        if (positionOffset >= 0f && positionOffset <= 1f)
        {
            cur = getRootView(position);

                // The last page has no page after it, so dragging from it changes no scale.
                if (position<StoreActivity.PAGES-1)
                {
                    next = getRootView(position + 1);                    
                    cur.setScaleBoth(StoreActivity.BIG_SCALE
                            - StoreActivity.DIFF_SCALE * positionOffset);
                    next.setScaleBoth(StoreActivity.SMALL_SCALE
                            + StoreActivity.DIFF_SCALE * positionOffset);
                }
        }
    }

    /**
     * The fragment at this position must already be added with its view created, or the lookup
     * returns null.
     */
    private MyLinearLayout getRootView(int position)
    {
        return (MyLinearLayout) fm.findFragmentByTag(this.getFragmentTag(position))
                .getView().findViewById(R.id.root);
    }

    /**
     * Rebuilds the tag FragmentPagerAdapter gives its fragments, which uses getItemId, here the
     * plain position.
     */
    private String getFragmentTag(int position)
    {
        return "android:switcher:" + context.pager.getId() + ":" + position;
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onPageSelected(int position) {
        Log.i("*** onPageSelected = ", ""+position);
        currentPage = position;
        // Also copied into the static field on StoreActivity, so the page can be read without this
        // adapter.
        StoreActivity.CURRENT_PAGE = currentPage;
    }
    
    public final int getCurrentPage() {
        return currentPage;
    }

}
