/*
 * Sets up process-wide state when the application starts and holds static fields shared across the
 * app: the push registration token, a login flag and a pending notification message. onCreate
 * first wipes stored preferences. It then sets up settings, cache, media and fonts in that order,
 * marks the initialized flag and starts GCM registration, whose ID arrives later through
 * GCMIntentService. Static helpers show a one-time font reminder and exit the process when the
 * last activity closes with nothing open.
 */
package com.galvadex.cexmag;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebView;

import com.galvadex.cexmag.library.LibraryActivityController;
import com.galvadex.cexmag.settings.SettingsManager;
import com.google.android.gcm.GCMRegistrar;

import org.ebookdroid.common.bitmaps.BitmapManager;
import org.ebookdroid.common.bitmaps.ByteBufferManager;
import org.ebookdroid.common.cache.CacheManager;
import org.briledex.BaseDroidApp;
import org.briledex.common.filesystem.MediaManager;
import org.briledex.common.fonts.FontManager;
import org.briledex.ui.gl.GLConfiguration;
import org.briledex.utils.Flag;

/**
 * The Class MagazineApp.
 */
public class MagazineApp extends BaseDroidApp {
	
	public static String g_strDeviceToken = "";
	public static boolean g_bIsLogin = false ;
	
    /**
     * Set near the end of onCreate, after settings, cache, media and fonts are initialised.
     */
    public static final Flag initialized = new Flag();

    /**
     * Kept so that the static onActivityClose can call onTerminate on the running instance.
     */
    private static MagazineApp instance;
    
    public static boolean g_bRunDueNotification = false;
    public static String g_strNotificationMessage = "";
    
    /*
     * (non-Javadoc)
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
       
        g_bIsLogin = true;
        //initial setting
        initSetting();
        
    	SettingsManager.init(this);
    	
        CacheManager.init(this);
        MediaManager.init(this);
        initFonts();

        // Init settings update listener            
        SettingsManager.addListener(this);
        
        // Stencil buffer is not required on the emulator
		GLConfiguration.stencilRequired = !IS_EMULATOR;
		
		
		initialized.set();
        
        onGCM(this);
        
        
        // Both notification fields start cleared. GCMIntentService fills them when a push arrives
        // while the store screen is absent.
        g_bRunDueNotification = false;
        g_strNotificationMessage = "";
    }
    
    
    private void onGCM(Context context){
    	//Enable GCM to init
    	try{
	        // checkDevice and checkManifest throw when the device lacks GCM support or the
	        // manifest is misconfigured. The catch below lets startup continue without push.
	        GCMRegistrar.checkDevice(context);
	        GCMRegistrar.checkManifest(context);

	        // An empty ID means the device is not registered yet. register is asynchronous, and
	        // its result reaches GCMIntentService.onRegistered, which stores it in
	        // g_strDeviceToken.
	        g_strDeviceToken = GCMRegistrar.getRegistrationId(context);
	        Log.d("Magazine Android", "Device Id: "+g_strDeviceToken);
	        if (g_strDeviceToken == null || "".equals(g_strDeviceToken)) {
	             GCMRegistrar.register(context, AppFinal.GCM_PROJECT_ID);
	         }
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
    private void initSetting(){
    	//Reset all stored preferences
    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    	// Every default preference is cleared on each application start, so no preference survives
    	// a restart.
    	SharedPreferences.Editor editor = sharedPrefs.edit();
    	editor.clear();
    	editor.commit();
    }
    /**
     * Inits the fonts.
     */
    public static void initFonts() {
        FontManager.init(APP_STORAGE);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Application#onTerminate()
     */
    @Override
    public void onTerminate() {
        MediaManager.onTerminate(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Application#onLowMemory()
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees cached bitmaps and byte buffers to give memory back to the system.
        BitmapManager.clear("on Low Memory: ");
        ByteBufferManager.clear("on Low Memory: ");
    }

    /**
     * Check installed fonts.
     * 
     * @param activity
     *            the activity
     */
    public static void checkInstalledFonts(final Context activity) {
        // Flag 1 is set first, so the reminder is shown at most once while that flag stays set.
        if (!FontManager.external.hasInstalled() && !SettingsManager.isInitialFlagsSet(1)) {
            SettingsManager.setInitialFlags(1);
            WebView view = new WebView(activity);
            
            String reminder = activity.getResources().getString(R.string.font_reminder);
            
            final String html  = "<html><body>" + reminder + "</body></html>";
            view.loadDataWithBaseURL("file:///fake/not_used", html, "text/html", "UTF-8", "");
            new AlertDialog.Builder(activity).setView(view).setPositiveButton(android.R.string.ok, null).show();
        }
    }

    /**
     * Closes application if there is no opened books.
     * 
     * @param finishing
     *            whether the calling activity is finishing.
     */
    public static void onActivityClose(final boolean finishing) {
        if (finishing && !SettingsManager.hasOpenedBooks() && !LibraryActivityController.working.get()) {
            if (instance != null) {
                // Android does not call onTerminate on real devices, so it is called here to let
                // MediaManager finish before System.exit ends the process.
                instance.onTerminate();
            }
            System.exit(0);
        }
    }
}
