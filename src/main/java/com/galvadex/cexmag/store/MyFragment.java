/*
 * One page of the store's image slider. newInstance packs the page position and scale into the
 * fragment arguments and keeps the application context in a static field; onCreateView inflates
 * the page, scales its root, shows a default image and starts DownloadImage, which fetches
 * StoreActivity.sliderURL[pos] off the main thread and swaps in the bitmap on success. The page's
 * button opens StoreActivity.sliderLINK for the current page in a browser. DownloadXML can fill
 * this fragment's own URL and link arrays from the slider XML and then fetch the image for pos.
 */
package com.galvadex.cexmag.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galvadex.cexmag.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MyFragment extends Fragment {
    ImageView iv;
    int pos;
    /**
     * Shared by every instance: the application context of the last newInstance call, used for
     * toasts.
     */
    static Context con;
    /**
     * Sized to StoreActivity.PAGES and filled only by DownloadXML; onCreateView reads the
     * StoreActivity arrays instead.
     */
    String[] sliderURL = new String[StoreActivity.PAGES];
    String[] sliderLINK = new String[StoreActivity.PAGES];
    /**
     * Static, so shared by all pages; set true after the first image task finishes, whether or not
     * it produced a bitmap.
     */
    static Boolean is_XML_downloaded = false;


    /**
     * pos and scale travel in the arguments Bundle, from which onCreateView reads them back.
     */
    public static Fragment newInstance(StoreActivity context, int pos,
                                       float scale) {
        Bundle b = new Bundle();
        b.putInt("pos", pos);
        b.putFloat("scale", scale);
        con = context.getApplicationContext();
        return Fragment.instantiate(context, MyFragment.class.getName(), b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no parent container there is nothing to attach to, so no view is created.
        if (container == null) {
            return null;
        }

        LinearLayout l = (LinearLayout) inflater.inflate(
                R.layout.screen_slide, container, false);

        pos = this.getArguments().getInt("pos");
        Log.d("my fragment position", pos + "");


        // start downloading the slider image, showing the default until it arrives
        iv = (ImageView) l.findViewById(R.id.picture);
        // The default image set right after still shows first, because onPostExecute runs on the
        // main thread only after this method returns.
        new DownloadImage().execute(StoreActivity.sliderURL[pos]);
        iv.setImageResource(R.drawable.defaultslider);


        Button btnslider = (Button) l.findViewById(R.id.btn_slider);
        MyLinearLayout root = (MyLinearLayout) l.findViewById(R.id.root);

        float scale = this.getArguments().getFloat("scale");
        root.setScaleBoth(scale);

        btnslider.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // The link comes from StoreActivity.CURRENT_PAGE, not from pos, so the page in
                // view decides the target; any exception while building or starting the intent
                // shows a toast instead.
                try {
                    Intent browserIntent = new Intent(
                            Intent.ACTION_VIEW, Uri.parse(StoreActivity.sliderLINK[StoreActivity.CURRENT_PAGE]));
                    startActivity(browserIntent);
                } catch (Exception e) {
                    Toast.makeText(con,
                            "Please wait for the image to load",
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

        });

        return l;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Returns null when the connection fails or the stream cannot be decoded. A null
            // result keeps the default image.
            String src = urls[0];
            Bitmap bitmap= null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(src);
                connection = (HttpURLConnection) url
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Runs on the main thread, so the ImageView can be updated directly.
            if (result != null)
                iv.setImageBitmap(result);
            if (!is_XML_downloaded)
                is_XML_downloaded = true;
        }

    }

    private class DownloadXML extends AsyncTask<Void, Void, Boolean> {
        Document doc;

        @Override
        protected Boolean doInBackground(Void... voids) {

            SliderXMLParser parser = new SliderXMLParser();
            String xml = parser.getXmlFromUrl();
            if (xml != null) {
                doc = parser.getDomElement(xml);
                // Each pass looks up both element lists again; page i takes the link at index i +
                // 1, skipping the first link element, and the URL at index i. For PAGES = 3, links
                // 1 to 3 and emb_url 0 to 2 are used.
                for (int i = 0; i < StoreActivity.PAGES; i++) {
                    NodeList n1_link = doc.getElementsByTagName("link");
                    Node link = n1_link.item(i + 1);
                    sliderLINK[i] = link.getTextContent();

                    NodeList n1_url = doc.getElementsByTagName("emb_url");
                    Node url = n1_url.item(i);
                    sliderURL[i] = url.getTextContent();
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On success the image for this page is fetched from the freshly parsed sliderURL
            // rather than from the StoreActivity array.
            if (result)
                new DownloadImage().execute(sliderURL[pos]);
            else
                Log.d("xml = null", "xml = null");
        }

    }
}
