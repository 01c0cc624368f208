/*
 * Start screen listing two sample choices; picking the second opens ViewPagerActivity only if the
 * screenshot folder exists, otherwise a toast asks for images there.
 */
package uk.co.senab.photoview.sample;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;

public class LauncherActivity extends ListActivity {

    /**
     * Click positions follow this array's order.
     */
    public static final String[] options = { "Simple Sample", "ViewPager Sample" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                options));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Only position 1 is handled; position 0 falls to default and does nothing.
        switch (position) {
            case 1: {
            	File f =new File(Constant.path);
            	// Only checks that the path exists, not that it holds any images.
            	if(f.exists()){
                Intent intent = new Intent(LauncherActivity.this, ViewPagerActivity.class);
                startActivity(intent);
            	}
            	else
            	{
            		Toast.makeText(getApplicationContext(), "please add some images on "+Constant.path+" path...", Toast.LENGTH_LONG).show();
            	}
                break;
            }
            default:
                break;
        }
    }

}
