/*
 * Shows a selected store issue's details inside an existing popup view and decides what its action
 * button offers. setting reads the selection from StoreActivity's static fields, fills the views,
 * then calls setFuncBtn, which labels the button from the state getFileState derives from files on
 * external storage, a text preference file and the library controller. While a download runs, a
 * DisplayPercent thread polls the controller and posts the percentage to the progress text, then
 * signals mUpdateState when it reaches 100. Clicking the button opens LibraryActivity with that
 * state, first creating a placeholder file, metadata and thumbnail when the issue is not yet in
 * the library.
 */
package com.galvadex.cexmag.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvadex.cexmag.R;
import com.galvadex.cexmag.library.LibraryActivity;
import com.galvadex.cexmag.settings.TextPref;

import java.io.File;
import java.io.FileOutputStream;

import org.ebookdroid.common.bitmaps.BitmapManager;
import org.ebookdroid.common.bitmaps.IBitmapRef;
import org.ebookdroid.common.cache.CacheManager;
import org.ebookdroid.common.cache.ThumbnailFile;

public class DetailPopup extends View {

    /**
     * State codes returned by getFileState and passed to LibraryActivity as "bookstate";
     * getFileState can also return 0, which matches none of them, and then setFuncBtn leaves the
     * button as it was.
     */
    private final int DownloadComplete = 1;
    private final int Downloading = 2;
    private final int DownloadPause = 3;
    private final int NoInLibrary = 4;

    private final int ReDownload = 5;


    Context mContext = null;
    View m_popupview;

    private Button mBtnBackForPopup;
    private TextView tvProgressForPopup;
    private TextView tvBookHeaderTitleForPopup;
    private Button btnFuncForPopup;

    private String mStrBookInfoForPopup;
    /**
     * Holds the running DisplayPercent thread or null; setFuncBtn starts a new one only while it
     * is null, and the thread clears it when its loop ends.
     */
    private Thread mDisplayPercentThreadForPopup;

    public DetailPopup(Context con, View view){
        super(con);


        mContext = con;
        m_popupview = view;
        mDisplayPercentThreadForPopup = null;
    }

    /**
     * Call this for each new selection before showing the popup, since the views are filled from
     * the StoreActivity fields as they stand at this moment.
     */
    public void setting(){
        // The four values are joined with newlines into the text shown in the BookInfo view.
        mStrBookInfoForPopup = "Released: " + StoreActivity.strSelectedRelease_dt
                + "\nDownloads: " + StoreActivity.strSelectedDownload_cnt
                + "\nPages: " + StoreActivity.strSelectedPage_cnt
                + "\nFileSize: " + StoreActivity.strSelectedFileSize;

        setLayout();
        setFuncBtn();
    }

    private void setLayout(){
        mBtnBackForPopup = (Button) m_popupview.findViewById(R.id.da_btn_back);
        // The back button is hidden but still gets the shared listener, whose onClick reacts only
        // to FuncBtn.
        mBtnBackForPopup.setVisibility(View.GONE);
        mBtnBackForPopup.setOnClickListener(mOnClickListener);

        tvProgressForPopup = (TextView) m_popupview.findViewById(R.id.progresvalue);
        btnFuncForPopup = (Button) m_popupview.findViewById(R.id.FuncBtn);
        btnFuncForPopup.setOnClickListener(mOnClickListener);

        tvBookHeaderTitleForPopup= (TextView) m_popupview.findViewById(R.id.da_tv_booktitle);
        tvBookHeaderTitleForPopup.setText(StoreActivity.strSelectedTitle);

        ImageView ivBookThumb = (ImageView) m_popupview.findViewById(R.id.BookThumbnail);
        ivBookThumb.setImageBitmap(StoreActivity.mSelectedThumbBitmap);

        TextView tvBookSerNm = (TextView) m_popupview.findViewById(R.id.BookSernm);
        tvBookSerNm.setText(StoreActivity.strSelectedSeries_nm);

        TextView tvBookTitle = (TextView) m_popupview.findViewById(R.id.BookTitle);
        tvBookTitle.setText(StoreActivity.strSelectedTitle);

        TextView tvBookInfo = (TextView) m_popupview.findViewById(R.id.BookInfo);
        tvBookInfo.setText(mStrBookInfoForPopup);

        TextView tvBookDescriptionContent = (TextView) m_popupview.findViewById(R.id.tvDescriptionContent);
        tvBookDescriptionContent.setText(StoreActivity.strSelectedDescription);
    }


    /**
     * getFileState is evaluated again for each branch, so every check reads the files and
     * preferences afresh; the constants are distinct, so one result matches at most one branch.
     */
    private void setFuncBtn(){
        if(getFileState() == NoInLibrary){

            // The price must parse as a float; a string such as "0" or "0.00" shows the free
            // label, while "1.99" is shown as written.
            if(Float.parseFloat(StoreActivity.strSelectedPrice) == 0){
                btnFuncForPopup.setText(mContext.getString(R.string.freevalue));
            }else{
                btnFuncForPopup.setText(StoreActivity.strSelectedPrice);
            }
            tvProgressForPopup.setVisibility(View.INVISIBLE);
            tvProgressForPopup.setText("");
        }

        if(getFileState() == DownloadComplete){
            btnFuncForPopup.setText("Read Now");
            tvProgressForPopup.setVisibility(View.INVISIBLE);
            tvProgressForPopup.setText("");
        }

        // A paused download and the ReDownload state get the same Download label and Paused text.
        if(getFileState() == DownloadPause){
            btnFuncForPopup.setText("Download");
            tvProgressForPopup.setVisibility(View.VISIBLE);
            tvProgressForPopup.setText("Paused");
        }

        if(getFileState() == ReDownload){
            btnFuncForPopup.setText("Download");
            tvProgressForPopup.setVisibility(View.VISIBLE);
            tvProgressForPopup.setText("Paused");
        }

        if(getFileState() == Downloading){
            btnFuncForPopup.setText("Downloading");
            tvProgressForPopup.setVisibility(View.VISIBLE);
            // Reusing a running thread keeps repeated calls to setting during a download from
            // starting a second poller.
            if(mDisplayPercentThreadForPopup == null){
                mDisplayPercentThreadForPopup = new DisplayPercent(StoreActivity.strSelectedIssue_id, getFileName(StoreActivity.strSelectedFileUrl));
                mDisplayPercentThreadForPopup.start();
            }
        }
    }

    /**
     * Only the FuncBtn id is handled; other views sharing this listener, such as the back button,
     * do nothing.
     */
    OnClickListener mOnClickListener = new OnClickListener(){

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.FuncBtn) {
                Intent intent = new Intent();
                intent.setClass(mContext, LibraryActivity.class);
                intent.putExtra("bookstate", getFileState());
                intent.putExtra("strDownloadUrl", StoreActivity.strSelectedFileUrl);
                intent.putExtra("issue_id", StoreActivity.strSelectedIssue_id);

                // For an issue not yet in the library, a one-byte placeholder is written under the
                // temp library folder; its existence is what getFileState later checks as
                // tempLibraryFile, and the metadata and thumbnail are created only when the
                // placeholder was absent.
                if(getFileState() == NoInLibrary){
                    String tempLibraryParentPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + mContext.getString(R.string.downloadfolder) + mContext.getString(R.string.maginfopath)
                            + mContext.getString(R.string.tempsublibrary) + StoreActivity.strSelectedIssue_id;

                    File w_fTempParent = new File(tempLibraryParentPath);
                    if(!w_fTempParent.exists()){
                        // mkdir creates only the last folder level, so the parent folders named by
                        // the string resources must already exist for the placeholder write to
                        // succeed; a failed write is caught and logged, and the activity still
                        // starts.
                        w_fTempParent.mkdir();
                    }

                    String tempLibraryPath = tempLibraryParentPath + "/" + getFileName(StoreActivity.strSelectedFileUrl);
                    File tempLibraryFile = new File(tempLibraryPath);
                    try{
                        if(!tempLibraryFile.exists()){
                            FileOutputStream fos = new FileOutputStream(tempLibraryFile);
                            fos.write(0);
                            fos.close();
                            Log.d("download", "in Path = "  + tempLibraryPath);
                            setTempMagInfo(StoreActivity.strSelectedIssue_id, tempLibraryFile.getName());

                            createThumbnail(tempLibraryPath, StoreActivity.mSelectedThumbBitmap, StoreActivity.strSelectedThumbnailPath);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                // Starting the library and hiding the popup happen for every state; clearing
                // m_bVisibleDetailPopup also ends any DisplayPercent loop on its next check.
                mContext.startActivity(intent);
                StoreActivity.detailPopupContainer.setVisibility(View.INVISIBLE);
                StoreActivity.m_bVisibleDetailPopup = false;

            }

        }
    };

    /**
     * Created on the thread that builds the popup, so its messages run there; DisplayPercent sends
     * what 0 once the percentage reaches 100, switching the button to Read Now.
     */
    @SuppressLint("HandlerLeak")
    Handler mUpdateState = new Handler(){
        @Override
        public void handleMessage(Message msg){
            if(msg.what == 0){
                btnFuncForPopup.setText("Read Now");
                tvProgressForPopup.setText("");
            }
        }
    };

    /**
     * The cached thumbnail is written only when none exists yet for filePath and a bitmap is
     * given; the bitmap is registered with BitmapManager for the write and released right after.
     */
    private void createThumbnail(final String filePath, final Bitmap thumbnail, final String thumbnailpath) {
        ThumbnailFile thumbnailFile = CacheManager.getThumbnailFile(filePath);
        if (!thumbnailFile.exists() && thumbnail != null) {
            IBitmapRef ref = BitmapManager.addBitmap("Thumbnail", thumbnail);
            thumbnailFile.setImage(ref != null ? ref.getBitmap() : null, thumbnailpath);
            BitmapManager.release(ref);
        }
    }



    /**
     * Works out the state from the full-download path and the temp placeholder path, both keyed by
     * issue id and the URL's file name; later checks override earlier ones, and an .xml file in
     * the issue folder forces DownloadComplete.
     */
    private int getFileState(){
        int state = 0;
        String filename = getFileName(StoreActivity.strSelectedFileUrl);
        String path =  Environment.getExternalStorageDirectory().getAbsolutePath() + mContext.getString(R.string.full_downloadingpath) + mContext.getString(R.string.realmags) + "/"
                + StoreActivity.strSelectedIssue_id + "/" + filename;
        File downLoadedFile = new File(path);

        String tempLibraryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + mContext.getString(R.string.downloadfolder)
                + mContext.getString(R.string.maginfopath) + mContext.getString(R.string.tempsublibrary) + StoreActivity.strSelectedIssue_id + "/" + filename;
        File tempLibraryFile = new File(tempLibraryPath);

        LibraryActivity w_activityLibrary = new LibraryActivity();

        // With neither file present, a .pdf name means not in library; any other name, such as
        // "mag.zip", is checked as its unpacked form "mag.pdf", whose presence means complete. A
        // cached thumbnail for a missing file is deleted.
        if(!downLoadedFile.exists() && !tempLibraryFile.exists()){
            if(isPdfFile(filename)){
                state = NoInLibrary;
                ThumbnailFile thumbnailFile = CacheManager.getThumbnailFile(path);

                if(thumbnailFile.exists()){
                    thumbnailFile.delete();
                }
            }else{
                String preWorkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + mContext.getString(R.string.full_downloadingpath)
                        + mContext.getString(R.string.realmags) + "/" + StoreActivity.strSelectedIssue_id + "/" + getRealFileName(filename);
                File preWorkFile = new File(preWorkPath);
                if(!preWorkFile.exists()){
                    state = NoInLibrary;
                    ThumbnailFile fThumbnail = CacheManager.getThumbnailFile(preWorkPath);

                    if(fThumbnail.exists()){
                        fThumbnail.delete();
                    }
                }else{
                    state = DownloadComplete;
                }
            }
        }

        // The controller and the download preference are both keyed by issue id and file name;
        // these three flags drive the overrides below.
        boolean w_bDownloadPauseState = w_activityLibrary.getController().getDownLoadPauseState(StoreActivity.strSelectedIssue_id, downLoadedFile.getName());
        boolean w_bIsInTable = isExistValueForPopupKey(StoreActivity.strSelectedIssue_id, downLoadedFile.getName());
        boolean w_bDownLoadState = w_activityLibrary.getController().getDownLoadingState(StoreActivity.strSelectedIssue_id, downLoadedFile.getName());

        // A downloaded file with no placeholder and no preference entry counts as complete; with
        // both files and an entry, the controller's downloading and pause flags pick Downloading,
        // DownloadPause or ReDownload. Combinations not listed keep the earlier value, which is 0
        // whenever the downloaded file exists.
        if(downLoadedFile.exists() && !tempLibraryFile.exists() && !w_bIsInTable)
            state = DownloadComplete;

        if(downLoadedFile.exists() && tempLibraryFile.exists() && w_bDownloadPauseState && w_bIsInTable && w_bDownLoadState)
            state = DownloadPause;

        if(downLoadedFile.exists() && tempLibraryFile.exists() && !w_bDownloadPauseState && w_bIsInTable && w_bDownLoadState)
            state = Downloading;

        if( (downLoadedFile.exists() && tempLibraryFile.exists() && w_bIsInTable) && !w_bDownLoadState){
            state = ReDownload;
        }

        String folderofissuepath_str = Environment.getExternalStorageDirectory().getAbsolutePath() + mContext.getString(R.string.full_downloadingpath)
                + mContext.getString(R.string.realmags) + "/" +StoreActivity.strSelectedIssue_id;

        File folderofissuepath = new File(folderofissuepath_str);

        // Any .xml file in the issue folder returns DownloadComplete ahead of every state worked
        // out above.
        if(folderofissuepath.isDirectory()){
            File[] files = folderofissuepath.listFiles();
            for(File file : files){
                if(file.getName().endsWith(".xml")){
                    return DownloadComplete;
                }
            }
        }

        return state;
    }

    /**
     * Returns the text after the last "/", for example "x/y/mag.zip" gives "mag.zip"; a null URL
     * gives "", and a URL with no "/" comes back whole.
     */
    private String getFileName(String url) {
        String w_fileName = "";
        if (url != null) {
            String[] splitStrTemp = url.split("/");
            w_fileName = splitStrTemp[splitStrTemp.length-1];
        }
        return w_fileName;
    }

    /**
     * Opens the download-info text preference and reports whether it holds the key
     * "<issue_id>_DOWNLOADING_URL"; FindIdx returns -1 for a missing key, and any exception leaves
     * the result false.
     */
    private boolean isExistValueForPopupKey(String issue_id, String filename) {
        boolean w_bExist=false;

        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + mContext.getString(R.string.downloadfolder) + mContext.getString(R.string.maginfosubpath) + mContext.getString(R.string.downloadinfopref);
        try {
            TextPref w_objDownloadPref = new TextPref(path);
            w_objDownloadPref.Ready();

            String w_strUniqueId =  issue_id + "_";
            if (-1 != w_objDownloadPref.FindIdx(w_strUniqueId + "DOWNLOADING_URL")) {
                w_bExist = true;
            } else {
                w_bExist = false;
            }
            w_objDownloadPref.EndReady();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return w_bExist;
    }

    private Boolean isPdfFile(String fileName) {
        // Compares the last four characters ignoring case, so "a.PDF" and "a.pdf" both match;
        // names shorter than four characters return false.
        int w_nStrLen = fileName.length();
        int w_nExtStartOffset = w_nStrLen - 4;
        if (w_nExtStartOffset < 0) {
            return false;
        }
        String w_strExt = fileName.substring(w_nExtStartOffset, w_nStrLen);
        if (w_strExt.equalsIgnoreCase(".pdf") || w_strExt.equalsIgnoreCase(".PDF") || w_strExt.equalsIgnoreCase(".Pdf")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The split pattern is a regular expression. The ".ZIP" split runs only when the first split
     * yields an empty array or finds no ".zip". A name without ".zip" comes back whole with ".pdf" appended.
     */
    private String getRealFileName(String fileName) {
        String w_realFileName = "";

        // For "mag.zip" the first split gives ["mag"] and the result is "mag.pdf"; for "mag.ZIP"
        // the lowercase split returns the whole name, so the uppercase split runs instead.
        String[] arrFileName = fileName.split(".zip");
        if(arrFileName.length < 1 || arrFileName[0].equals(fileName)){
            arrFileName = fileName.split(".ZIP");
        }

        if (arrFileName.length > 0) {
            w_realFileName = arrFileName[0] + ".pdf";
        }

        return w_realFileName;
    }

    /**
     * Writes the title, series name and release date under keys prefixed "<issue_id>_" into the
     * magazine info preference, calling CommitWrite before EndReady; exceptions are only logged.
     */
    private void setTempMagInfo(String issue_id, String filename) {

        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + mContext.getString(R.string.downloadfolder)
                + mContext.getString(R.string.maginfosubpath) + mContext.getString(R.string.maginfopref);
        try {
            TextPref w_objPref = new TextPref(path);
            w_objPref.Ready();

            String w_strUniqueId =  issue_id + "_";
            w_objPref.WriteString(w_strUniqueId + "TITLE", StoreActivity.strSelectedTitle);
            w_objPref.WriteString(w_strUniqueId + "SERNM", StoreActivity.strSelectedSeries_nm);
            w_objPref.WriteString(w_strUniqueId + "RELEASEDT", StoreActivity.strSelectedRelease_dt);
            w_objPref.CommitWrite();
            w_objPref.EndReady();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls the controller every 50 ms and posts the percentage as text such as "42%" to the
     * progress view; the loop stops at 100, when the controller no longer reports downloading,
     * when the popup is hidden, or on interrupt.
     */
    class DisplayPercent extends Thread {
        /**
         * Built when the thread object is constructed, on the thread that calls setFuncBtn, so the
         * posted updates run there rather than on this worker thread.
         */
        Handler mHandler = new Handler();
        public LibraryActivity m_actLibrary;
        public String m_strFileName;
        public String m_strIssueId;


        public DisplayPercent(String issueId, String filename) {
            m_strFileName = filename;
            m_strIssueId = issueId;
            // m_actLibrary is still null here, so each thread gets its own LibraryActivity, used
            // only for its controller.
            if (null == m_actLibrary) {
                m_actLibrary = new LibraryActivity();
            }
        }

        @Override
        public void run() {
            while (m_actLibrary.getController().getDownloadPercentValue(m_strIssueId, m_strFileName) < 100
                    && m_actLibrary.getController().getDownLoadingState(m_strIssueId, m_strFileName) && StoreActivity.m_bVisibleDetailPopup ) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        tvProgressForPopup.setText(String
                                .valueOf(m_actLibrary.getController().getDownloadPercentValue(m_strIssueId,
                                        m_strFileName)) + "%");
                    }

                });
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    break;
                }
            }
            // Clearing the field lets a later setFuncBtn start a new poller; the Read Now message
            // is sent only when the download reached 100, not when the loop ended for another
            // reason.
            mDisplayPercentThreadForPopup = null;
            if (m_actLibrary.getController().getDownloadPercentValue(m_strIssueId, m_strFileName) >= 100)
                mUpdateState.sendEmptyMessage(0);
        }
    }
}
