/*
 * Lets the user pick one image from the device media store and returns it to the caller as a
 * content URI. A background thread queries the images newest first and hands rows in chunks of 100
 * to a main-thread handler, which appends them to the list it shares with the adapter and
 * refreshes the view. Row clicks and radio clicks both record the selection in the adapter. OK
 * returns RESULT_OK with the URI set only if something is selected, while Cancel just finishes.
 */
package com.ixnelor.android.image;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.ixnelor.android.biaoqian.LabelCache;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageListActivity extends Activity {

    private ListView listView;
    private ImageAdapter adapter;
    private Handler handler;
    /**
     * Shared by every call to formatSize; "#.00" always prints two decimals, so half a kilobyte
     * reads ".50".
     */
    private static DecimalFormat sizeFormat = new DecimalFormat("#.00");
    private List<Map<String, Object>> items;

    /**
     * Uses the largest unit whose whole quotient is not zero; for example 500 gives "500 B", and
     * 1536 gives 1536/1024 = 1 but 1536/1048576 = 0, so it prints "1.50 KB".
     */
    public static String formatSize(long size) {
        return (size / 1024) == 0 ? size + " B" :
                (size / (1024*1024) == 0 ? sizeFormat.format((double)size / 1024) + " KB" :
                        (size / (1024*1024*1024) == 0 ? sizeFormat.format((double)size / (1024*1024)) + " MB" : sizeFormat.format((double)size / (1024*1024*1024)) + " GB"));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_list);

        // The translucent bar flags are only applied on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Translucent status bar
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Translucent navigation bar
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        LabelCache.ensureDirs();
        findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                // With nothing selected the result is still RESULT_OK, but the intent carries no
                // data.
                Long id = adapter.getSelectedId();
                if (id != null) {
                    Uri imgUri = Uri.withAppendedPath(Uri.parse("content://media/external/images/media"),""+id);
                    resultIntent.setData(imgUri);
                }
                setResult(RESULT_OK, resultIntent);
                finish();
            }

        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set here, so the caller receives the activity's default canceled
                // result.
                finish();
            }

        });
        // This same list object is handed to the adapter below, so whatever the handler appends
        // shows up after notifyDataSetChanged.
        items = new ArrayList<Map<String, Object>>();

        listView = findViewById(R.id.list);
        adapter = new ImageAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener());

        adapter.setItems(items);
        // Created in onCreate, so it runs on the main thread, where touching the list and adapter
        // is allowed; arg1 == 0 marks a chunk of rows, and empty chunks skip the refresh.
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.arg1 == 0) {
                    List<Map> chunk = (List<Map>) msg.obj;
                    if (!chunk.isEmpty()) {
                        for (Map item : chunk) {
                            items.add(item);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                // Rows come sorted by modification date, newest first; the date column is
                // projected for the sort but never read.
                Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.SIZE},
                        null, null, MediaStore.MediaColumns.DATE_MODIFIED + " desc");
                if (imageCursor != null) {
                    if (imageCursor.moveToFirst()) {
                        List<Map> chunk = new ArrayList<Map>();
                        while (!imageCursor.isAfterLast()) {
                            long imageId = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                            String fileName = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                            long fileSize = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                            Map item = new HashMap();
                            item.put("id", imageId);
                            item.put("name", fileName);
                            item.put("size", formatSize(fileSize));
                            chunk.add(item);
                            // After a chunk is sent the handler thread owns it, so a fresh list is
                            // started instead of clearing the old one.
                            if (chunk.size() == 100) {
                                Message msg = new Message();
                                msg.arg1 = 0;
                                msg.obj = chunk;
                                handler.sendMessage(msg);
                                chunk = new ArrayList<Map>();
                            }
                            imageCursor.moveToNext();
                        }
                        // Sends whatever is left, which may be empty; exactly 200 rows gives two
                        // full chunks and then an empty one that the handler ignores.
                        Message msg = new Message();
                        msg.arg1 = 0;
                        msg.obj = chunk;
                        handler.sendMessage(msg);
                    }
                    // Closed whenever the query returned a cursor, including one with no rows.
                    imageCursor.close();
                }
            }
        }.start();
    }




    /**
     * A row click checks the radio directly and then records the selection, which unchecks the
     * previously chosen row's radio.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ItemHolder holder = (ItemHolder) view.getTag();
            holder.radio.setChecked(true);
            adapter.select(holder.id, holder);
        }
    }

}
