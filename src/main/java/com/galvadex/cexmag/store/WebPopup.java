/*
 * Shows a focusable popup window that holds a WebView and a row of buttons: three buttons load
 * fixed pages, one opens the system share sheet and another dismisses the popup. The constructor
 * inflates the layout, wires the buttons, clears the WebView's cache, SSL choices and history, and
 * then loads the about page. Every URL goes through the same rule, whether it comes from loadURL
 * or from a link clicked in the page: a URL that starts with "safari" becomes an http URL opened
 * outside the app, and any other URL loads in the embedded WebView.
 */
package com.galvadex.cexmag.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;

import com.galvadex.cexmag.R;

public class WebPopup extends PopupWindow {
    private Context mContext;
    public View mPopupview;
    public WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    public WebPopup(Context con, int width, int height) {
        super(con);
        mContext = con;
        
        mPopupview = View.inflate(con, R.layout.webinfo_ui, null);     
        setContentView(mPopupview);
        setWidth(width);
        setHeight(height);
        
	Log.d("store", "w = "+width);
	Log.d("store", "h = "+height);
		
        // A focusable popup can take key input, which text fields in the WebView need.
        setFocusable(true);
        
        Button btn_close = (Button) mPopupview.findViewById(R.id.webinfoviews_close);
        btn_close.setOnClickListener(mCloseBtnClick);
        
        Button url_btn = (Button) mPopupview.findViewById(R.id.webinfobtn_about);
        url_btn.setOnClickListener(mUrlBtnClick);
        url_btn = (Button) mPopupview.findViewById(R.id.webinfobtn_announce);
        url_btn.setOnClickListener(mUrlBtnClick);
        url_btn = (Button) mPopupview.findViewById(R.id.webinfobtn_price);
        url_btn.setOnClickListener(mUrlBtnClick);
        url_btn = (Button) mPopupview.findViewById(R.id.webinfobtn_shareme);
        url_btn.setOnClickListener(mUrlBtnClick);
        
        mWebView = (WebView) mPopupview.findViewById(R.id.webpagecontent);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new MyWebClient());
        
		mWebView.clearCache(true);
		mWebView.clearSslPreferences();
		mWebView.clearHistory();
        
        
        loadURL("http://www.magazine.example/about.htm");
        
    
    }
    
    class MyWebClient extends WebViewClient {
    	
    	/**
    	 * Returning true means the WebView does not load the URL itself, so this method decides
    	 * where every link opens.
    	 */
    	@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		
			Log.d("store", "loading new URL ... " + url);
	        
			if (url.substring(0, 6).equalsIgnoreCase("safari"))
			{
				url = url.substring(6);
				url = ("http" + url);
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mContext.startActivity(browserIntent);
			}
			else
				mWebView.loadUrl(url);
			
			return true;
			
        }   	

        
    	}
    	

    
    View.OnClickListener mUrlBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks from any other view ID fall through the switch and do nothing.
            switch(v.getId()) {
            case R.id.webinfobtn_about:
            	loadURL("http://www.magazine.example/about.htm");
                break;
                
            case R.id.webinfobtn_shareme:
            	shareMe();
                break;
            case R.id.webinfobtn_announce:
            	loadURL("http://www.magazine.example/announce.htm");
                break;
            case R.id.webinfobtn_price:
            	loadURL("http://www.magazine.example/price.htm");
                break;
               

            }
           
          }
     };
     
     
    View.OnClickListener mCloseBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
     };
     
     
     private void shareMe() {
    	// Create the text message with a string
     	Intent sendIntent = new Intent();
     	sendIntent.setAction(Intent.ACTION_SEND);
     	
     	sendIntent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.share_app_title)+'\n' + mContext.getString(R.string.share_app_link));
     	// The subject is the share title without its last character: a title of n characters keeps
     	// its first n-1.
     	sendIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.share_app_title).substring(0,  mContext.getString(R.string.share_app_title).length() - 1));
     	sendIntent.setType("text/plain");
     	
        mContext.startActivity(sendIntent);
     }


     /**
      * Callers outside the class can use this to load a different page into the open popup.
      */
     public void loadURL(String url) {


             
		// URLs prefixed with "safari" are opened in the external browser as http URLs
		if (url.substring(0, 6).equalsIgnoreCase("safari"))
		{
			url = url.substring(6);
			url = ("http" + url);
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mContext.startActivity(browserIntent);
		}
		else
			mWebView.loadUrl(url);

  
     }
}
