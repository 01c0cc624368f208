/*
 * Hosts the PDF reader screen. onCreateImpl records the screen size and scale factors in
 * StoreActivity statics, puts a GL document view in pdfLayout, and adds a title bar with the book
 * name and an exit button. The thumbnail frame and title bar start shown or hidden according to
 * StoreActivity.g_bPdfThumbView. Touches on the document view pass through a GestureDetector: a
 * single or double tap toggles both bars, and a fling hides them. Lifecycle, key and menu events
 * are passed on to the controller, IUIManager and the view.
 */
package com.galvadex.cexmag.pdfreader;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvadex.cexmag.R;
import com.galvadex.cexmag.library.GetRealSize;
import com.galvadex.cexmag.settings.AppSettings;
import com.galvadex.cexmag.store.StoreActivity;

import org.ebookdroid.ui.viewer.IView;
import org.ebookdroid.ui.viewer.stubs.ViewStub;
import org.ebookdroid.ui.viewer.viewers.GLView;
import org.briledex.ui.AbstractActionActivity;
import org.briledex.ui.AbstractActivityController;
import org.briledex.ui.IUIManager;
import org.briledex.ui.gl.GLConfiguration;
import org.briledex.utils.LayoutUtils;
import org.briledex.utils.LengthUtils;

public class PdfReaderActivity extends AbstractActionActivity<PdfReaderActivity, PdfReaderActivityController> {

    /**
     * A single static object shared by every instance; each onCreateImpl overwrites it with the
     * default display's metrics.
     */
    public final static DisplayMetrics DM = new DisplayMetrics();
    IView view;

    public PdfReaderActivity() {
        super(false, AbstractActivityController.ON_CREATE, AbstractActivityController.ON_RESUME,
                AbstractActivityController.ON_PAUSE, AbstractActivityController.ON_DESTROY);
    }

    @Override
    protected PdfReaderActivityController createController() {
        return new PdfReaderActivityController(this);
    }

    private FrameLayout pdfFrameLayout;
    private FrameLayout thumbFrameLayout;
    private RelativeLayout titleLayout;

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
    }

    private RelativeLayout m_rlTitleBar;
    private TextView m_tvBookName;

    public ImageView m_ivExit;

    @Override
    protected void onCreateImpl(final Bundle savedInstanceState) {
        
        getWindowManager().getDefaultDisplay().getMetrics(DM);
        setContentView(R.layout.viewer_ui);


		  StoreActivity.screenwidth = getResources().getDisplayMetrics().widthPixels;
		  StoreActivity.screenheight = getResources().getDisplayMetrics().heightPixels;
		  
		  // The float cast keeps the fraction: with a 720-pixel width and a BASE_WIDTH of 480, the
		  // ratio is 1.5 rather than the integer 1.
		  StoreActivity.m_scalValX = StoreActivity.screenwidth/(float)StoreActivity.BASE_WIDTH; 
		  StoreActivity.m_scalValY = StoreActivity.screenheight/(float)StoreActivity.BASE_HEIGHT;	
		  
		  pdfFrameLayout = (FrameLayout) findViewById(R.id.pdfviewer);

		       // view is given the stub first, so that if the GL check or the GLView constructor
		       // throws, it refers to the stub rather than staying null when the touch listener is
		       // attached below.
		       view = ViewStub.STUB;
        try {
            GLConfiguration.checkConfiguration();
            view = new GLView(getController());
            
            FrameLayout fl = ((FrameLayout) findViewById(R.id.pdfLayout));

            LayoutUtils.fillInParent(fl,view.getView());
            fl.addView(view.getView());
            
            RelativeLayout.LayoutParams paramTitleBar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);  
            // The WRAP_CONTENT height given above is replaced with a fixed scaled height, while
            // the width stays FILL_PARENT.
            paramTitleBar.height = GetRealSize.getRealPosY(35);
            
        	titleLayout = getTitleBar();

        	// The title bar goes into the pdfviewer frame, while the document view sits in
        	// pdfLayout, which is the only view setPdfViewLayout resizes.
        	pdfFrameLayout.addView(titleLayout, paramTitleBar);
        	
        	thumbFrameLayout = ((FrameLayout) findViewById(R.id.thumnailLayout));        	
    		// Both bars follow the shared static flag, so a toggle made in barProcess carries over
    		// to the next time this activity is created.
    		if(StoreActivity.g_bPdfThumbView == true) {
    		    findViewById(R.id.thumnailLayout).setVisibility(View.VISIBLE );
    		    titleLayout.setVisibility(View.VISIBLE);
    		    
    		} else {
    		    titleLayout.setVisibility(View.INVISIBLE);
		    	findViewById(R.id.thumnailLayout).setVisibility(View.INVISIBLE );
    		}        	
 
        } catch (final Throwable th) {
            // Any failure in this block is printed and swallowed, and fields assigned after the
            // failing step, such as titleLayout and thumbFrameLayout, keep their previous value.
            th.printStackTrace();
        }

        mGestureDetector = new GestureDetector(this, mGestureListener);
        // The double-tap listener is what delivers onSingleTapConfirmed and onDoubleTap, and both
        // of them toggle the bars.
        mGestureDetector.setOnDoubleTapListener(mDoubleTapListener);
		view.getView().setOnTouchListener(mTouchListener);

    }
    

    public void addThumbnail ()
    {
    	// The same cached gallery control is added on every call, so it is detached first; Android
    	// throws if a view that already has a parent is added again.
    	thumbFrameLayout.removeAllViews();
    	thumbFrameLayout.addView(getGalleryControl());
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// 100 is the id that getTitleBar gives the exit image, so only that image closes the
        	// activity.
        	if(v.getId() == 100)
        	{
        		getController().closeActivity(null);
        	}
        }
    };  
    
    View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            return mGestureDetector.onTouchEvent(event);
        }
    };    
    
    /**
     * Each call builds new views and overwrites m_rlTitleBar and m_tvBookName; currentPageChanged
     * writes its text into whichever label was built last.
     */
    private RelativeLayout getTitleBar()
    {
        // create title bar

        m_rlTitleBar = new RelativeLayout(this);        
        m_rlTitleBar.setBackgroundColor(Color.GRAY);
        m_rlTitleBar.getBackground().setAlpha(127);

        m_tvBookName = new TextView(this);
        m_tvBookName.setTextColor(Color.BLACK);
        m_tvBookName.setTextSize(10f);
        RelativeLayout.LayoutParams paramTvBookName = new RelativeLayout.LayoutParams(              
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT); 
        paramTvBookName.addRule(RelativeLayout.CENTER_VERTICAL);
        // This margin is in raw pixels and is not scaled, unlike the exit button's size.
        paramTvBookName.leftMargin = 10;
        m_rlTitleBar.addView(m_tvBookName,paramTvBookName);
        
        m_ivExit = new ImageView(this);
        m_ivExit.setId(100);
        m_ivExit.setBackgroundResource(R.drawable.exit);    
        m_ivExit.setOnClickListener( mOnClickListener);         
        
        // layout for the exit button
        RelativeLayout.LayoutParams paramIvExit = new RelativeLayout.LayoutParams(              
                        GetRealSize.getRealPosX(22), 
                        GetRealSize.getRealPosY(21)); 
        
        paramIvExit.addRule(RelativeLayout.CENTER_VERTICAL);
        paramIvExit.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);        
        m_rlTitleBar.addView(m_ivExit,paramIvExit);
        
        return m_rlTitleBar;        
    }
    
    private PageGalleryControl m_objGallery = null;
    
    private PageGalleryControl getGalleryControl()
	{
        // The control is created once. Its selection is taken from the controller's current page
        // only at creation, and barProcess syncs it again whenever the bars are shown.
        if(m_objGallery == null)
        {
        	m_objGallery = new PageGalleryControl(this);
        	
        	m_objGallery.getCurrentGallery().setSelection(getController().getCurrentSelectedPageNumber(),true);	
        	
        	// BOTTOM gravity pins the gallery view to the bottom edge of the strip.
        	m_objGallery.setGravity(Gravity.BOTTOM);
        }
        return m_objGallery;
	}   

    @Override
    protected void onResumeImpl() {
        IUIManager.instance.onResume(this);
    }

    @Override
    protected void onPauseImpl(final boolean finishing) {
        IUIManager.instance.onPause(this);
    }

    @Override
    protected void onDestroyImpl(final boolean finishing) {
    	view.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        // Full-screen mode is applied again with the current setting each time the window regains
        // focus, because leaving the window can undo it.
        if (hasFocus && view != null) {
            IUIManager.instance.setFullScreenMode(this, view.getView(), AppSettings.current().fullScreen);
        }
    }

    public void setPdfViewLayout (int height)
    {

        // The cast requires pdfLayout's parent to be a FrameLayout. The params are written back
        // through setLayoutParams so that the height change is laid out again.
        FrameLayout.LayoutParams paramPdfView = (FrameLayout.LayoutParams) findViewById(R.id.pdfLayout).getLayoutParams();  
        paramPdfView.height = height;

        findViewById(R.id.pdfLayout).setLayoutParams(paramPdfView);

        
    }

    private Toast pageNumberToast;

    public void currentPageChanged(final String pageText, final String bookTitle) {
        // Empty page text leaves the title, the label and the toast unchanged.
        if (!LengthUtils.isEmpty(pageText)) {
            final AppSettings app = AppSettings.current();
            
            if (IUIManager.instance.isTitleVisible(this) && app.pageInTitle) {
                // With pageText "12" and bookTitle "Guide", the window title becomes "(12) Guide"
                // and the label becomes "Guide.pdf (12) ".
                getWindow().setTitle("(" + pageText + ") " + bookTitle);
                m_tvBookName.setText(bookTitle + ".pdf " + "(" + pageText + ") ");
            } else if (pageNumberToast != null) {
                // One toast is reused, so rapid page changes update the text of the same toast
                // instead of stacking new ones.
                pageNumberToast.setText(pageText);
                pageNumberToast.show();
            } else {
                pageNumberToast = Toast.makeText(this, pageText, Toast.LENGTH_SHORT);
                pageNumberToast.show();
            }
            

        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }

    private boolean menuClosedCalled;

    @Override
    public boolean onMenuOpened(final int featureId, final Menu menu) {
        // The layout stays locked while the menu is open, and onOptionsMenuClosed releases it.
        view.changeLayoutLock(true);
        IUIManager.instance.onMenuOpened(this);
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onPanelClosed(final int featureId, final Menu menu) {
        // The flag is cleared before super runs. If super already reached onOptionsMenuClosed, the
        // flag is true and the call is skipped; otherwise it is made here, so the lock is released
        // either way without running twice.
        menuClosedCalled = false;
        super.onPanelClosed(featureId, menu);
        if (!menuClosedCalled) {
            onOptionsMenuClosed(menu);
        }
    }

    @Override
    public void onOptionsMenuClosed(final Menu menu) {
        menuClosedCalled = true;
        IUIManager.instance.onMenuClosed(this);
        view.changeLayoutLock(false);
    }

    @Override
    public final boolean dispatchKeyEvent(final KeyEvent event) {
        // Full-screen state is checked before each key event. The controller handles the event
        // first, and when it returns true the event stops there.
        view.checkFullScreenMode();

        if (getController().dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    
    public void showToastText(int duration, int key, Object ... args) {
        // key is a string resource id formatted with args; the toast uses the application context
        // rather than the activity.
        Toast.makeText(getApplicationContext(),
        getResources().getString(key, args), duration).show();
    } 
    
    private GestureDetector mGestureDetector;
    
    GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {  
      public boolean onSingleTapUp(MotionEvent e) {
          return false;  
      }  
        
       public void onShowPress(MotionEvent e){
    
       }
    
       public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    
           return false;  
       }  
    
       public void onLongPress(MotionEvent e) {  
       }  
    
       public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {  
    
           // A fling only hides the bars and leaves g_bPdfThumbView unchanged, so the next
           // activity creation still uses the old flag.
           barHide();

           return false;  
       }  
    
       public boolean onDown(MotionEvent e) {  
    
           return false;  
       }  
    };
    
    GestureDetector.OnDoubleTapListener  mDoubleTapListener =  new GestureDetector. OnDoubleTapListener ()  {
    
       public boolean onDoubleTap(MotionEvent e)
       {
           // GestureDetector does not report a confirmed single tap for a double tap, so each
           // double tap toggles the bars once.
           barProcess();
    
           return false;
       }
        
       public boolean onSingleTapConfirmed(MotionEvent e)    
       {
           barProcess();
    
           return false;    
       }
       public boolean onDoubleTapEvent(MotionEvent e)
       {
    
           return false;
       }
    };

    private void barProcess()
    {
    	// isShown is false when the frame or any of its ancestors is hidden or detached, and in
    	// that case this takes the show branch.
    	if(findViewById(R.id.thumnailLayout).isShown())
    	{
    		StoreActivity.g_bPdfThumbView = false;
    		titleLayout.setVisibility(View.INVISIBLE);
    		findViewById(R.id.thumnailLayout).setVisibility(View.INVISIBLE );
    	}
    	else
    	{
    		StoreActivity.g_bPdfThumbView = true;
    		findViewById(R.id.thumnailLayout).setVisibility(View.VISIBLE );
    		titleLayout.setVisibility(View.VISIBLE);
    		// The gallery is synced to the current page each time the bars are shown.
    		// getGalleryControl may create the control here, but only addThumbnail places it in
    		// the frame.
    		getGalleryControl().getCurrentGallery().setSelection(getController().getCurrentSelectedPageNumber(),true);	
    	}
    }
    
    private void barHide()
    {    	
	    // The frame and title bar are hidden together, so they stay in step with barProcess's
	    // toggle.
	    findViewById(R.id.thumnailLayout).setVisibility(View.INVISIBLE );
	    titleLayout.setVisibility(View.INVISIBLE);
    }
  
}
