/*
 * Runs the library screen: it builds the recent-books and bookshelf adapters, opens a chosen
 * magazine in a viewer picked by its file type, and deletes a magazine after the user confirms. It
 * also reads and writes the per-download records in the activity's download table, always keyed as
 * issueId + "_" + filename (issue "123" and file "mag.pdf" give "123_mag.pdf"). Listeners for the
 * cache, removable media and settings are registered in beforeCreate and removed only when
 * onDestroy reports the activity is finishing. The static working flag is true from construction
 * until that finishing destroy. Deletion runs in order: deleteBook stores the node, confirm shows
 * a dialog, and its positive button calls deleteMagazineProcess.
 */
package com.galvadex.cexmag.library;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.galvadex.cexmag.AppFinal;
import com.galvadex.cexmag.MagazineApp;
import com.galvadex.cexmag.R;
import com.galvadex.cexmag.pdfreader.PdfReaderActivity;
import com.galvadex.cexmag.settings.LibSettings;
import com.galvadex.cexmag.settings.SettingsManager;
import com.galvadex.cexmag.settings.TextPref;
import com.galvadex.cexmag.store.StoreActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.ebookdroid.common.cache.CacheManager;
import org.ebookdroid.common.cache.ThumbnailFile;
import org.briledex.common.filesystem.MediaManager;
import org.briledex.common.filesystem.MediaState;
import org.briledex.ui.AbstractActivityController;
import org.briledex.ui.actions.ActionEx;

import uk.co.senab.photoview.sample.ViewPagerActivity;

public class LibraryActivityController extends AbstractActivityController<LibraryActivity> implements IBrowserActivity,
        IRecentBooksChangedListener, CacheManager.ICacheListener, MediaManager.Listener {

    /**
     * Shared across instances: set true when a controller is constructed and false only on a
     * finishing destroy.
     */
    public static final AtomicBoolean working = new AtomicBoolean();

    /**
     * Thumbnail entry for "."; its image is the default bitmap passed to every loadThumbnail call.
     */
    private final ThumbnailFile def = CacheManager.getThumbnailFile(".");

    private RecentAdapter recentAdapter;

    private BooksAdapter bookshelfAdapter;
    
    /**
     * Holds the book chosen in deleteBook until the dialog's positive button runs
     * deleteMagazineProcess, which reads it.
     */
    private BookNode mTempBookNode;

    public LibraryActivityController(LibraryActivity activity) {

        super(activity, BEFORE_CREATE, AFTER_CREATE, ON_RESUME, ON_DESTROY);

        working.set(true);
    }

    @Override
    public void beforeCreate(final LibraryActivity activity) {
        super.beforeCreate(activity);
        recentAdapter = new RecentAdapter(this);
        // The bookshelf adapter takes the recent adapter, so the recent adapter must be created
        // first.
        bookshelfAdapter = new BooksAdapter(this, recentAdapter);
        CacheManager.listeners.addListener(this);
        MediaManager.listeners.addListener(this);
        SettingsManager.addListener(this);
    }

    @Override
    public void onDestroy(final boolean finishing) {
        // A destroy that is not finishing leaves the listeners registered and the working flag
        // set.
        if (finishing) {
            working.set(false);
            bookshelfAdapter.onDestroy();
            CacheManager.listeners.removeListener(this);
            SettingsManager.removeListener(this);
            MediaManager.listeners.removeListener(this);
        }
    }
    
    public void deleteBook(BookNode booknode)
    {
    	if(booknode != null)
    	{
    		// A null node is ignored, so no dialog appears and the stored node is left unchanged.
    		mTempBookNode = booknode;
    		confirm();
    	}
    }
    
    private void deleteMagazineProcess()
    {
    	final File f = new File(mTempBookNode.path);
    	
        // Download root: external storage path plus the downloading-path and realmags string
        // resources.
        final File w_fDownLoadLocation = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getActivity().getString(R.string.full_downloadingpath) + getActivity().getString(R.string.realmags));
        
        final String w_arrSubFolders[] = w_fDownLoadLocation.list();
        final File w_fParent = f.getParentFile();                               
        // Name of the folder two levels above the book file; when it equals the temp folder name,
        // the book is still an in-progress download.
        final String w_strTemp = w_fParent.getParentFile().getName();
        
        // Marks the download paused and its thread not running before any file is touched; both
        // setters do nothing if the table has no record.
        setDownLoadPauseState(mTempBookNode.issueid, mTempBookNode.name, true);
        setDownloadThreadState (mTempBookNode.issueid, mTempBookNode.name,false);
         
        // Looks for a file with the same name in the book's own issue subfolder of the download
        // location (named like the placeholder's folder) and clears that subfolder's direct children.
        if( w_strTemp.equals(getContext().getString(R.string.tempfiledirname))) 
        {
            // Only the subfolder named like the book's own parent folder, and holding a file with
            // the book's name, is cleared. Its table entry is removed, and only its direct
            // children are deleted, with no recursion.
            for(int idx = 0; idx < w_arrSubFolders.length;idx++)
            {
              
                final File downloadingFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getContext().getString(R.string.full_downloadingpath) + getActivity().getString(R.string.realmags) + "/"+ w_arrSubFolders[idx] + "/"+ f.getName());
                final File downloadingFileDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getContext().getString(R.string.full_downloadingpath) + getActivity().getString(R.string.realmags) + "/"+ w_arrSubFolders[idx] );
                if(downloadingFile.exists() && w_arrSubFolders[idx].equals(w_fParent.getName())) 
                {
                	setDownLoadPauseState(mTempBookNode.issueid, mTempBookNode.name, true);
                    setDownloadThreadState (mTempBookNode.issueid, mTempBookNode.name,false);
                    
                    getActivity().getDownLoadInfoTBL().remove(mTempBookNode.issueid + "_" + mTempBookNode.name);
            			
                    downloadingFile.delete();
                    if (downloadingFileDirectory.isDirectory()) {
    			          final String[] children = downloadingFileDirectory.list();
    			          for (int j = 0; j < children.length; j++) {
    			            new File(downloadingFileDirectory, children[j]).delete(); 
    			          }
    			        }
                }
            }
        }
         
        // Cleanup below runs only if the book file itself was deleted; the counter call and the
        // switch to shelf view after this block run either way.
        if(f.delete()) 
        {
          final File fld= f.getParentFile();
          if (fld.isDirectory()) {
    	          final String[] children = fld.list();
    	          for (int j = 0; j < children.length; j++) {
    	            new File(fld, children[j]).delete(); 
    	          }
    	    	}
          // The book's folder is removed unless it is the temp folder itself; File.delete on a
          // folder succeeds only when the folder is already empty.
          if( !f.getParentFile().getName().equals(getActivity().getString(R.string.tempfiledirname))) {
              if ( f.getParentFile().isDirectory()) f.getParentFile().delete();
          }
          CacheManager.clear(mTempBookNode.path);
          // The parent folder name serves as the issue id for both preference stores.
          removeMagInfo(f.getParentFile().getName(),mTempBookNode.name);
          removeDownloadInfo(f.getParentFile().getName(),mTempBookNode.name);
          StoreActivity.tblDownloadInfo.remove(mTempBookNode.issueid + "_" + mTempBookNode.name);
          final LibSettings libSettings = LibSettings.current();
          // Rebuilds the recent list so the deleted book no longer appears.
          recentAdapter.setBooks(SettingsManager.getRecentBooks().values(), libSettings.allowedFileTypes);
        }
        // delete dl counter
        this.getActivity().callApi("http://magazine-api.example/mag/add_counter.php?action=DLT&app_id=YOUR_APP_ID&v=1"
                +"&issue_id="+mTempBookNode.issueid+"&device_id="
                +MagazineApp.g_strDeviceToken  
                ); 
        // Returns to view mode 0, the shelf.
        showShelf();
    }
    
    /**
     * Deletes the TITLE, SERNM and RELEASEDT keys for one issue, e.g. "123_TITLE"; the key depends
     * only on issue_id.
     */
    public void removeMagInfo(final String issue_id, final String filename)
    {
    	
    	String path = Environment.getExternalStorageDirectory().getAbsolutePath() +
        		getActivity().getString(R.string.downloadfolder) +
        		getActivity().getString(R.string.maginfosubpath) +
        		getActivity().getString(R.string.maginfopref);
        
    	// The TextPref calls run in the order Ready, DeleteKey, CommitWrite, EndReady. Any
    	// exception is printed and swallowed, so the caller's deletion goes on.
    	try
    	{
	    	TextPref w_objPref = new TextPref(path );
	        w_objPref.Ready();
	        String w_strUniqueId = issue_id + "_";        
	        w_objPref.DeleteKey(w_strUniqueId+"TITLE");
	        w_objPref.DeleteKey(w_strUniqueId+"SERNM");
	        w_objPref.DeleteKey(w_strUniqueId+"RELEASEDT");              
	        w_objPref.CommitWrite();
	        w_objPref.EndReady();
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    }
    
    /**
     * Deletes the DOWNLOADING_FILESIZE, DOWNLOADING_URL and DOWNLOADING_ISSUEID keys for one
     * issue, handling errors the same way as removeMagInfo.
     */
    public void removeDownloadInfo(final String issue_id, final String filename)
    {
    	
    	String path = Environment.getExternalStorageDirectory().getAbsolutePath() +
        		getActivity().getString(R.string.downloadfolder) +
        		getActivity().getString(R.string.maginfosubpath) +
        		getActivity().getString(R.string.downloadinfopref);
    	
    	try
    	{
    		String w_strUniqueId = issue_id + "_";
    		TextPref w_objDownloadPref = new TextPref(path );
            w_objDownloadPref.Ready();
            w_objDownloadPref.DeleteKey(w_strUniqueId+"DOWNLOADING_FILESIZE");
            w_objDownloadPref.DeleteKey(w_strUniqueId+"DOWNLOADING_URL");
            w_objDownloadPref.DeleteKey(w_strUniqueId+"DOWNLOADING_ISSUEID");              
            w_objDownloadPref.CommitWrite();
            w_objDownloadPref.EndReady();
	    }
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }
	    
    /**
     * Shared by both dialog buttons: positive starts the deletion, negative does nothing and the
     * dialog just closes.
     */
    DialogInterface.OnClickListener m_AlertClickListener = new DialogInterface.OnClickListener() {
		public void onClick (DialogInterface dialog , int whichButton)
		{
			switch (whichButton)
			{
		        case DialogInterface.BUTTON_POSITIVE:
		        	deleteMagazineProcess();
		        break;
		        case DialogInterface.BUTTON_NEGATIVE:        
		        break;
			}
		}
	};
    
	public void confirm() {

		
		// The managed activity is the dialog's context, so the dialog belongs to that activity
		// window.
		AlertDialog.Builder builder = new AlertDialog.Builder(getManagedComponent());
		builder.setTitle(getActivity().getString(R.string.confirm))
		.setMessage( getActivity().getString(R.string.delmessage))
		.setPositiveButton(getActivity().getString(R.string.delete),m_AlertClickListener)  
		.setNegativeButton(getActivity().getString(R.string.cancel), m_AlertClickListener).show();
	}
    
    
    /**
     * Lib controller doesn't support changing current directory.
     */
    public void setCurrentDir(final File newDir) {

        // Ignore this operation.
    }
    
    public void showDocument(final Uri uri) {

    	Log.w("showDocument","the uri"+uri.toString());

        // The ".read" marker is written before the viewer is chosen, so a document counts as read
        // even if it fails to open.
        markAsRead(uri);
        
        // A ".pdf" suffix goes to the external PDF reader. Any other URI is passed as the
        // "foldername" extra to the image pager, and the library activity closes after either
        // launch.
        if((uri.toString().endsWith(".pdf"))) {
            showDocument_adobe(uri);
        } else {
            Log.w("showDocument","Using new viewer"+uri.toString());
                  Intent intent = new Intent(getContext(), ViewPagerActivity.class);
                  intent.putExtra("foldername", uri.toString());

                  getManagedComponent().startActivity(intent);
                  getActivity().finish();
        }
    }

  public void markAsRead (Uri uri) {
    String filename = uri.toString().substring(7)+".read";

      File file = new File (filename);
      if(!file.exists()) {

        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
      }

          Writer w = null;
          try {
            w = new OutputStreamWriter(new FileOutputStream(filename), "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
          // Stops here if the writer could not be opened; every I/O failure is only printed.
          if (w == null) return;
          try {
            w.write("content here");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
          try {
            w.flush();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
          try {
            w.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

  }

    /**
     * Launches a fixed external reader by package and class name. If it is not installed, a toast
     * is shown and its store page opens, first through the market scheme and then through the web
     * store URL if no app handles that scheme.
     */
    public void showDocument_adobe(final Uri uri) {

    	Log.w("showDocument_adobe","the uri"+uri.toString());

        try {
            Intent intent = new Intent();
            intent.setClassName("com.adobe.reader", "com.adobe.reader.AdobeReader");
            intent.setDataAndType(uri, "application/pdf");
            getManagedComponent().startActivity(intent);
            getActivity().finish();

        }
        catch(ActivityNotFoundException activityNotFoundException) {
            activityNotFoundException.printStackTrace();
            Toast.makeText(getContext(), "Please install Adobe Reader ...", Toast.LENGTH_LONG).show();
	    try{ 
            getManagedComponent().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adobe.reader")));
	    } catch( android.content.ActivityNotFoundException anfe) {
	    getManagedComponent().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.adobe.reader")));
	    }
        }
        catch(Exception otherException) {
            otherException.printStackTrace();
        }

    }

    public void showDocument_Select(final Uri uri) {

    	Log.w("showDocument_select","the uri"+uri.toString());
            // Asks the package manager for activities that can view application/pdf. If none
            // match, nothing is launched and no message is shown.
            PackageManager packageManager = getContext().getPackageManager();
            Intent testIntent = new Intent(Intent.ACTION_VIEW);
            testIntent.setType("application/pdf");
            List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                getManagedComponent().startActivity(intent);
                getActivity().finish();
            }
    }

    public void showDocumentOLD(final Uri uri) {

        Log.w("showDocumentOLD","the uri"+uri.toString());

        // Sets the store's static thumbnail-view flag before opening the built-in reader with the
        // document URI.
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        StoreActivity.g_bPdfThumbView  = true;
        intent.setClass(getManagedComponent(), PdfReaderActivity.class);
        getManagedComponent().startActivity(intent);
        getActivity().finish();
    }
    
    
    public void backStore(final ActionEx action) {
        // Clears the flipper's child views, then finishes the activity.
        final ViewFlipper vf = getActivity().getViewflipper();
        vf.removeAllViews();
        getManagedComponent().finish();
    }

    /**
     * View mode 0 is the shelf and mode 1 the list; both are handed to the activity unchanged.
     */
    public void showShelf() {
    	changeLibraryView(0);
    }
    
    public void showList() {
    	changeLibraryView(1);
    }

    public void close(ActionEx action) {
        getManagedComponent().finish();
    }

    public void showProgress(final boolean inProgress) {
        // do nothing
    }
    
    /**
     * Returns false when no record exists for the key.
     */
    public boolean isDownloadPause(String issueId, String filename)
    {
    	return getDownLoadPauseState(issueId,filename);
    }
    
    /**
     * Does nothing when the key has no record; otherwise it sets pause and swaps the button
     * background to the "down" drawable.
     */
    public void pauseDownload(String issueId, String filename, int viewmode)
    {
        // pause download
        
    	if (getManagedComponent().getDownLoadInfoTBL().get(issueId + "_" + filename) != null)
    	{
    		setDownLoadPauseState(issueId, filename, true);
    		getManagedComponent().getDownLoadInfoTBL().get(issueId + "_" + filename).ivPause.setBackgroundResource(R.drawable.down);
    	}
    }
    
    // button resume/pause at download mag
    public void resumeDownload(String issueId, String filename, int viewmode)
    {
    	
    	// Mirrors pauseDownload: clears pause and shows the "pause" drawable, only when a record
    	// exists.
    	if (getManagedComponent().getDownLoadInfoTBL().get(issueId + "_" + filename) != null)
    	{
    		setDownLoadPauseState(issueId, filename, false);
    		getManagedComponent().getDownLoadInfoTBL().get(issueId + "_" + filename).ivPause.setBackgroundResource(R.drawable.pause);
    	}
    }
    
    /**
     * Clears pause and updates the icon through the store's table when a record exists. The
     * download is then restarted whether or not a record was found.
     */
    public void reDownloadStart(String url, String issueId, String filename)
    {
    	if (getManagedComponent().getDownLoadInfoTBL().get(issueId + "_" + filename) != null)
    	{
    		setDownLoadPauseState(issueId, filename, false);
    		if(StoreActivity.tblDownloadInfo.get(issueId + "_" + filename).ivPause != null) {
        		StoreActivity.tblDownloadInfo.get(issueId + "_" + filename).ivPause.setBackgroundResource(R.drawable.pause);
    		}
    	}

    	getActivity().DownloadPDF(url, issueId);
	}
    

    public int getTidyMode() {
        return getManagedComponent().TidyMode;
    }

    /**
     * May be called off the UI thread, so the refresh is posted to it. Nothing is refreshed unless
     * the recent adapter knows the thumbnail's book.
     */
    public void onThumbnailChanged(final ThumbnailFile tf) {
        getManagedComponent().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final BookNode node = recentAdapter.getNode(tf.book);
                if (node != null) {
                    recentAdapter.notifyDataSetInvalidated();
                    // Also invalidates the shelf for the book's folder, when that shelf exists.
                    final BookShelfAdapter bookShelf = getBookShelf(node);
                    if (bookShelf != null) {
                        bookShelf.notifyDataSetInvalidated();
                    }
                }
            }
        });
    }

    /**
     * Tags the view with its thumbnail entry so a late callback can tell whether the view has
     * since been given another path.
     */
    public void loadThumbnail(final String path, final ImageView imageView, final int defaultResID) {
        final ThumbnailFile tf = CacheManager.getThumbnailFile(path);

        imageView.setTag(tf);
        Bitmap defImage = def.getImage();

        tf.loadImageAsync(defImage, new ThumbnailFile.ImageLoadingListener() {

            public void onImageLoaded(final Bitmap image) {
                // Identity check on the tag: if the view was recycled for another path, the loaded
                // image is dropped; a null image is ignored too.
                if (image != null && imageView.getTag() == tf) {
                    imageView.setImageBitmap(image);
                    imageView.postInvalidate();
                }
            }
        });
    }

    /**
     * Recent-books changes may arrive off the UI thread, so the list is rebuilt there, filtered by
     * the allowed file types.
     */
    @Override
    public void onRecentBooksChanged() {
        getManagedComponent().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final LibSettings libSettings = LibSettings.current();
                recentAdapter.setBooks(SettingsManager.getRecentBooks().values(), libSettings.allowedFileTypes);
            }
        });
    }

    public void changeLibraryView(final int mode) {
        getManagedComponent().changeLibraryView(mode);
    }

    /**
     * The shelf key is the absolute path of the book's folder: "/sdcard/mags/123/a.pdf" gives
     * "/sdcard/mags/123".
     */
    public BookShelfAdapter getBookShelf(final BookNode book) {
        final String key = new File(book.path).getParentFile().getAbsolutePath();
        return bookshelfAdapter.getShelf(key);
    }

    public BookShelfAdapter getBookShelf(final int num) {
        return bookshelfAdapter.getList(num);
    }

    public RecentAdapter getRecentAdapter() {
        return recentAdapter;
    }

    /**
     * A scan starts only when media turns readable from null or unreadable and auto scan is on;
     * its books are dropped only when readable media becomes unreadable. Other changes do nothing.
     */
    @Override
    public void onMediaStateChanged(String root, MediaState state, MediaState newState) {
        if (newState.readable) {
            if (state == null || !state.readable) {
                if (LibSettings.current().autoScanRemovableMedia) {
                    bookshelfAdapter.startScan(root);
                }
            }
        } else if (state != null && state.readable) {
            bookshelfAdapter.removeAll(root);
        }
    }
    
    /**
     * Reads the record's downloadingstate flag, or false when there is no record.
     */
    public Boolean getDownLoadingState(String issueId, String filename)
    {
    	Boolean w_bDownLoadingState = false;
    	if (getManagedComponent().getDownLoadInfoTBL().get(issueId + "_" + filename) != null)
    		w_bDownLoadingState = getManagedComponent().getDownLoadInfoTBL().get(issueId + "_" + filename).downloadingstate;
	
    	return w_bDownLoadingState;
    }
    
    /**
     * Synchronized on the controller, so it cannot run at the same time as another synchronized
     * method here.
     */
    public synchronized Boolean getDownLoadThreadRun(String issueId, String filename)
    {
    	Boolean w_bDownLoadThreadRun = false;
    	if (getManagedComponent().getDownLoadInfoTBL().get(issueId + "_" + filename) != null)
    		w_bDownLoadThreadRun = getManagedComponent().getDownLoadInfoTBL().get(issueId + "_" + filename).threadrun;
	
    	return w_bDownLoadThreadRun;
    }
    
    /**
     * Uses the folder two levels above the file to tell an in-progress download from a finished
     * book. Example: ".../<temp>/123/a.pdf" that is downloading and not paused gives
     * Downloading_State. If it is downloading and paused it gives DownloadPause_State, if it is
     * not downloading it gives ReDownloadState, and any path outside the temp folder gives
     * Complete_State.
     */
    public int getItemState(String issueId, String path)
    {
    	final File w_fDownload = new File (path);
	    final String w_strParentName = getActivity().getString(R.string.tempfiledirname);
	    final File w_fParent = w_fDownload.getParentFile();
	    String parentDirName = w_fParent.getParentFile().getName();
	    
	    return (parentDirName.equals(w_strParentName) && !isDownloadPause(issueId,w_fDownload.getName()) && getDownLoadingState(issueId,w_fDownload.getName()))? AppFinal.Downloading_State :
		    		   			(parentDirName.equals(w_strParentName) && isDownloadPause(issueId,w_fDownload.getName()) && getDownLoadingState(issueId,w_fDownload.getName())) ? AppFinal.DownloadPause_State :
		    		   			(parentDirName.equals(w_strParentName) && !getDownLoadingState(issueId,w_fDownload.getName())) ? AppFinal.ReDownloadState : AppFinal.Complete_State;
    }
    
    public boolean getDownLoadPauseState(String issueId, String filename)
    {
    	boolean w_bDownLoadPauseState = false;
    	// Returns false unless the store's static table holds the key; the pause flag is then read
    	// from the activity's table.
    	if(StoreActivity.tblDownloadInfo != null && StoreActivity.tblDownloadInfo.get(issueId + "_" + filename) != null && StoreActivity.tblDownloadInfo.size() > 0)
    		w_bDownLoadPauseState = getManagedComponent().getDownLoadInfoTBL().get(issueId + "_" + filename).pause;
    	
    	return w_bDownLoadPauseState;
    }
    
    public int getDownloadPercentValue(String issueId, String filename)
    {
    	int w_iDownloadPercent = 0;
	    // Returns 0 when there is no record for the key.
	    if(getManagedComponent().getDownLoadInfoTBL().get(issueId + "_" + filename) != null)
	    	if( getManagedComponent() != null && getManagedComponent().getDownLoadInfoTBL() != null &&
	    		getManagedComponent().getDownLoadInfoTBL().get(issueId + "_" + filename) != null)
				w_iDownloadPercent = getManagedComponent().getDownLoadInfoTBL().get(issueId + "_" + filename).percent;
    	
    	return w_iDownloadPercent;
    }

    /**
     * Returns 0 when there is no record; the size comes as stored, with no unit change.
     */
    public double getDownloadFileSize(String issueId, String filename)
    {
    	double w_iDownloadFileSize = 0;
    	if (getManagedComponent().getDownLoadInfoTBL().get(issueId + "_" + filename) != null)
    		w_iDownloadFileSize = getManagedComponent().getDownLoadInfoTBL().get(issueId + "_" + filename).fileSize;
    	
    	return w_iDownloadFileSize;
    }
    
    /**
     * Returns null when there is no record, so callers must check before using the bar.
     */
    public ProgressBar getProgressbar(String issueId, String filename)
    {
    	ProgressBar w_objProgressbar = null;
    	if (getManagedComponent().getDownLoadInfoTBL().get(issueId + "_" + filename) != null){
    		w_objProgressbar = getManagedComponent().getDownLoadInfoTBL().get(issueId + "_" + filename).progressbar;
    	}
    	return w_objProgressbar;
    }
    
    /**
     * Returns null when the record is missing or has no thumbnail yet.
     */
    public Bitmap getThumbnail(String issueId, String filename)
    {
    	Bitmap w_bmpThumbnail = null;
    	if (getManagedComponent().getDownLoadInfoTBL().get(issueId + "_" + filename) != null)
    		w_bmpThumbnail = getManagedComponent().getDownLoadInfoTBL().get(issueId + "_" + filename).thumbnail;
    		
    	return w_bmpThumbnail;
    }
    
    
    /**
     * Each of these setters looks up the record once and does nothing if the key is absent; no
     * record is ever created here.
     */
    public void setDownloadThumbnail(String issueId, String filename, Bitmap bmp)
    {
    	DownLoadInfo w_downloadInfo = getManagedComponent().getDownLoadInfoTBL().get(issueId + "_" + filename);
    	
	    if(w_downloadInfo != null)
	    	w_downloadInfo.thumbnail = bmp;
    }
    
    public void setDownloadFileSize(String issueId, String filename, double nSize)
    {
    	DownLoadInfo w_downloadInfo = getManagedComponent().getDownLoadInfoTBL().get(issueId + "_" + filename);
    	
	    if(w_downloadInfo != null)
	    	w_downloadInfo.fileSize = nSize;
    }
    
    public void setDownloadPercentValue(String issueId, String filename, int v)
    {
    	DownLoadInfo w_downloadInfo = getManagedComponent().getDownLoadInfoTBL().get(issueId + "_" + filename);
    	
	    if(w_downloadInfo!= null)
	    	w_downloadInfo.percent = v;
    }
    
    public void setDownLoadPauseState(String issueId, String filename, Boolean pause)
    {
    	DownLoadInfo w_downloadInfo = getManagedComponent().getDownLoadInfoTBL().get(issueId + "_" + filename);
    	
	    if(w_downloadInfo != null)
	    	w_downloadInfo.pause = pause;
    }
    
    public void setDownloadingState(String issueId, String filename, Boolean downloadingstate)
    {
    	DownLoadInfo w_downloadInfo = getManagedComponent().getDownLoadInfoTBL().get(issueId + "_" + filename);
		
    	if(w_downloadInfo != null)
    		w_downloadInfo.downloadingstate = downloadingstate;
    }
    
    /**
     * Sets the record's threadrun flag that getDownLoadThreadRun reads.
     */
    public void setDownloadThreadState (String issueId, String filename, Boolean run)
    {
    	DownLoadInfo w_downloadInfo = getManagedComponent().getDownLoadInfoTBL().get(issueId + "_" + filename);
    	if(w_downloadInfo != null){
        	w_downloadInfo.threadrun = run;
    	}
    		
    }
    

}
