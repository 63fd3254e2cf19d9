/*
 * Lists every video in the device's external media store, newest first, as a grid of selectable
 * thumbnails, and moves the chosen files into a hidden folder on external storage. onCreate fills
 * videosPaths, and ImageAdapter uses that same list as its backing list. Taps toggle per-position
 * flags in the adapter, and the lock menu item hands the checked paths to LockAsync. LockAsync
 * renames the files off the main thread, removes their media store rows and closes the screen.
 * GetThumbnailTask builds the thumbnails and caches them in bitmapArray, and the static
 * isNavigated flag decides whether onStop closes the activity with RESULT_OK.
 */
package com.edu.gujratseva.UI;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.edu.gujratseva.R;
import com.edu.gujratseva.Utils.VideoManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

public class SelectVideosGallery extends AppCompatActivity {


    public static final String oldhideVideo = Environment.getExternalStorageDirectory() + "/.PrivateData/.Videos/";
    /**
     * Destination folder for hidden videos. LockAsync appends a bare file name to it, so it has to
     * keep its trailing separator.
     */
    public static final String hideVideo = Environment.getExternalStorageDirectory() + "/.applocklite/.Videos/";
    ProgressDialog loading = null;
    ArrayList<String> videosPaths = new ArrayList<String>();
    GridView gridView;
    ImageAdapter imageAdapter;

    /**
     * Thumbnail cache keyed by video path. A null value means a thumbnail task has already been
     * started for that path.
     */
    Map<String, Bitmap> bitmapArray = Collections.synchronizedMap(new WeakHashMap<String, Bitmap>());
    private InterstitialAd admob_interstitial;
    com.facebook.ads.InterstitialAd fb_interstitial;

    /**
     * Static, so every instance and the ad callbacks share it. It is true while the screen is left
     * on purpose (back, home, an ad shown, lock finished), which keeps onStop from closing it with
     * RESULT_OK.
     */
    public static boolean isNavigated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_mediaitem);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Select Videos");
        isNavigated = false;
        gridView = findViewById(R.id.gridview);
        // Must run before the adapter is built. The adapter keeps this same list, and items added
        // later would not be shown without a data-set change notice.
        getAllGalleryVideos();

        imageAdapter = new ImageAdapter(SelectVideosGallery.this, R.layout.gridview, videosPaths);
        gridView.setAdapter(imageAdapter);

    }


    public void getAllGalleryVideos() {
        final String[] columns = {MediaStore.Video.Media.DATA};
        // managedQuery ties the cursor to the activity lifecycle. Sorting by DATE_MODIFIED
        // descending puts the most recently changed videos first in the grid.
        final Cursor videoCursor = managedQuery(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");

        // With a null cursor the list stays empty and the grid shows nothing.
        if (videoCursor != null) {
            for (int i = 0; i < videoCursor.getCount(); i++) {
                videoCursor.moveToPosition(i);
                // Throws if the DATA column is missing from the result. The column was requested
                // above, so every row reads the file path from it.
                int dataColumnIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                videosPaths.add(videoCursor.getString(dataColumnIndex));
            }
        }
    }

    public void onLockClicked() {
        if (imageAdapter != null) {
            ArrayList<String> mTempArry = imageAdapter.getCheckedItems();
            if (mTempArry.size() > 0) {
                // The folder is created before the task starts because renaming into a folder that
                // does not exist would fail for every file.
                createImageDir();
                new LockAsync(mTempArry).execute();
            } else {
                Toast.makeText(SelectVideosGallery.this, "Select at least one video", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Grabs a small frame from the video, then scales and crops it to 80 by 80.
     * OPTIONS_RECYCLE_INPUT frees the intermediate frame. On any exception it logs the error and
     * returns thumb as it stood, which may be null.
     */
    public Bitmap generateThumbnail(String path) {
        Bitmap thumb = null;
        try {
            thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
            thumb = ThumbnailUtils.extractThumbnail(
                    thumb, 80, 80,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, 20, stream);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return thumb;
    }

    /**
     * mkdirs also creates the missing parent folder, so the first lock works on a fresh device.
     */
    public void createImageDir() {
        File f = new File(hideVideo);
        if ((f.exists() && f.isDirectory())) {
            System.out.println("Directory exist");
        } else {
            try {
                f.mkdirs();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The lock item starts hiding the checked videos.
            case R.id.lock:
                onLockClicked();
                return true;
            case android.R.id.home:

                // Marked first so the onStop that follows finish() does not also set RESULT_OK.
                isNavigated = true;
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Reached when the screen goes to the background for any other reason, such as the home
        // key. The activity then returns RESULT_OK and closes itself instead of staying in the
        // back stack.
        if (!isNavigated) {

            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        isNavigated = true;
        super.onBackPressed();
    }


    /**
     * Picks 1 to 100. The 50 even values load a Google Mobile Ads interstitial and the 50 odd
     * values load a Facebook one, so each is chosen about half the time. Every grid tap calls
     * this.
     */
    public void showAD() {
        int num = new Random().nextInt(100) + 1;
        if (num % 2 == 0) {

            MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.app_id));
            admob_interstitial = newInterstitialAd();
            loadADMob();
        } else {
            showFBAD();
            Log.d("FacebookAds", "Select Video Load");
        }

    }

    /**
     * The ad is shown as soon as it loads. isNavigated is set first, so the interstitial covering
     * the activity does not make onStop close it, and closing the ad clears the flag again.
     */
    private InterstitialAd newInterstitialAd() {
        InterstitialAd myInterstitialAd = new InterstitialAd(this);
        myInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        myInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                isNavigated = true;
                showADMob();

            }

            @Override
            public void onAdFailedToLoad(int error) {

            }

            @Override
            public void onAdClosed() {
                isNavigated = false;

            }

        });
        return myInterstitialAd;
    }

    /**
     * show() is only called once the ad reports it is loaded.
     */
    private void showADMob() {
        if (admob_interstitial != null) {

            if (admob_interstitial.isLoaded()) {
                admob_interstitial.show();
            }
        }

    }

    //this method is used to request newAD
    private void loadADMob() {
        AdRequest adRequest = new AdRequest.Builder().build();
        admob_interstitial.loadAd(adRequest);
    }


    /**
     * Same flow as the Google ad: loading triggers display with isNavigated set, and dismissal
     * clears it. Any exception while building or loading the ad is only logged.
     */
    public void showFBAD() {
        try {

            if (fb_interstitial != null) {
                fb_interstitial.destroy();
            }
            fb_interstitial = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_interstital));
            // Set listeners for the Interstitial Ad


            fb_interstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial displayed callback
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    isNavigated = false;
                    // Interstitial dismissed callback
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                }

                @Override
                public void onAdLoaded(Ad ad) {

                    isNavigated = true;
                    // Show the ad when it's done loading.
                    fb_interstitial.show();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }


                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });

            fb_interstitial.loadAd();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onDestroy() {
        // Releases the Facebook ad if one was ever created for this screen.
        if (fb_interstitial != null) {
            fb_interstitial.destroy();
        }
        super.onDestroy();
    }

    /**
     * Backs the grid with videosPaths and records the checked state per position in booleanArray.
     * Positions never toggled read as false.
     */
    public class ImageAdapter extends ArrayAdapter<String> {

        Context mContext;
        LayoutInflater mInflater;
        ArrayList<String> mList = new ArrayList<String>();
        SparseBooleanArray booleanArray;

        public ImageAdapter(Context c, int resourceId, ArrayList<String> objects) {
            super(c, resourceId, objects);
            mContext = c;
            mInflater = LayoutInflater.from(mContext);
            mList = objects;
            booleanArray = new SparseBooleanArray();
        }

        @Override
        public int getCount() {

            return mList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the checked paths in list order. With nothing checked the list is empty, which
         * onLockClicked reports to the user.
         */
        public ArrayList<String> getCheckedItems() {
            ArrayList<String> mTempArray = new ArrayList<String>();
            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {
                    mTempArray.add(mList.get(i));
                }
            }
            return mTempArray;
        }

        /**
         * Counting starts at 1, so the result is the checked count plus one. For example, two
         * checked items give 3.
         */
        public Integer getCheckedcounts() {
            Integer count = 1;
            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {
                    count++;

                }
            }
            return count;
        }

        /**
         * Exact number of checked positions, 0 when none are checked.
         */
        public Integer getCheckedCountForTextView() {
            Integer count = 0;
            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {
                    count++;

                }
            }
            return count;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Views are inflated once and then reused through the ViewHolder tag, so each bind
            // must reset both the image and the overlay.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.gridview, null);
                holder = new ViewHolder();

                holder.thumbnailImageView = convertView.findViewById(R.id.thumbnailImageView);
                holder.mCheckBox = convertView.findViewById(R.id.rememberMeCheckBox);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final String path = mList.get(position);
            holder.thumbnailImageView.setTag(path);
            try {
                // A cached path shows its bitmap straight away. That bitmap is null while the task
                // for that path is still running.
                if (bitmapArray.containsKey(path)) {
                    Bitmap bitmap = bitmapArray.get(path);
                    holder.thumbnailImageView.setImageBitmap(bitmap);
                } else {
                    new GetThumbnailTask(holder.thumbnailImageView).execute(path);

                    // The null placeholder stops later binds of the same path from starting a
                    // second thumbnail task.
                    bitmapArray.put(path, null);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Checked items show the check icon and a dark tint. The else branch clears both,
            // which a recycled view needs.
            if (booleanArray.get(position)) {
                holder.mCheckBox.setVisibility(View.VISIBLE);
                holder.thumbnailImageView.setColorFilter(getResources().getColor(R.color.transblack));

            } else {
                holder.mCheckBox.setVisibility(View.GONE);
                holder.thumbnailImageView.setColorFilter(0);
            }

            // The listener captures this position and looks up the children on the tapped view.
            // The new state is the stored flag negated, so the first tap on an item checks it.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showAD();
                    final boolean isChecked = booleanArray.get(position);
                    ImageButton mCheckBox = view.findViewById(R.id.rememberMeCheckBox);
                    ImageView thumbnailImageView = view.findViewById(R.id.thumbnailImageView);

                    // if item is checked then set image visibility gone and
                    // remove Transperancy
                    if (isChecked) {
                        mCheckBox.setVisibility(View.GONE);
                        thumbnailImageView.setColorFilter(0);
                    }
                    if (!isChecked) {
                        mCheckBox.setVisibility(View.VISIBLE);
                        thumbnailImageView.setColorFilter(getResources().getColor(R.color.transblack));
                    }

                    booleanArray.put(position, !isChecked);
                }
            });
            return convertView;
        }

    }

    static class ViewHolder {

        ImageView thumbnailImageView;
        ImageButton mCheckBox;
    }

    /**
     * Builds one thumbnail in the background and, when it finishes, puts it into the ImageView that
     * shows that path then. The grid may have reused the view it was given for another video.
     */
    private class GetThumbnailTask extends AsyncTask<String, Void, Bitmap> {

        private ImageView imageViewReference;
        String key;

        public GetThumbnailTask(ImageView imageView) {
            imageViewReference = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            key = params[0];

            Bitmap bitmap = generateThumbnail(params[0]);
            // Replaces the null placeholder with the result, even when the result is null.
            bitmapArray.put(key, bitmap);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A cancelled task never changes the view.
            if (isCancelled()) {
                result = null;
            }

            imageViewReference = gridView.findViewWithTag(key);
            if (imageViewReference != null && result != null) {
                imageViewReference.setImageBitmap(result);
            }
        }

    }

    /**
     * Moves each selected file into hideVideo, one at a time, showing "done/total" progress. It
     * then asks the media scanner to rescan external storage and closes the screen.
     */
    public class LockAsync extends AsyncTask<Void, String, Void> {

        ArrayList<String> mTempArry;


        public LockAsync(ArrayList<String> list) {

            mTempArry = list;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                loading = new ProgressDialog(SelectVideosGallery.this);
                loading.setMessage("Hiding videos... ");
                loading.show();
            } catch (Exception e) {

            }

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            int size = mTempArry.size();
            VideoManager fileManager = new VideoManager(SelectVideosGallery.this);
            int count = 0;
            for (int i = 0; i < mTempArry.size(); i++) {

                File from = new File(mTempArry.get(i));

                // Only the file name is kept. A name already hidden from another folder gets a
                // number in front, so no hidden file is replaced.
                File to = new File(hideVideo + from.getName());
                for (int n = 1; to.exists(); n++) {
                    to = new File(hideVideo + n + "_" + from.getName());
                }
                // Files that fail to rename are skipped without a message and are not counted in
                // the progress.
                if (from.renameTo(to)) {
                    Log.d("file moved", "true " + to.getPath());

                    try {
                        // Deletes the media store row matching the old path, so the video no
                        // longer shows in galleries. VideoManager is then given the hidden name
                        // and original path.
                        getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Video.Media.DATA + "=?", new String[]{from.getPath()});
                        fileManager.insertVideo(to.getName(), from.getPath());

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    count++;
                    // Reports progress such as "2/5" after each file that was moved.
                    this.publishProgress(count + "/" + size);
                }
            }
            fileManager.closeDB();
            // On API 19 and later a scan-file broadcast is sent for the storage root. Older
            // versions are sent a media-mounted broadcast instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);
                SelectVideosGallery.this.sendBroadcast(mediaScanIntent);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            loading.setMessage(values[0] + "  Hiding videos... ");
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (loading.isShowing()) {
                    loading.dismiss();
                }
            } catch (Exception e) {

            }


            // The hidden videos list is flagged for reload, and isNavigated keeps the onStop after
            // finish() from setting RESULT_OK.
            LockedVideos.isRefresh = true;
            isNavigated = true;
            finish();

            Toast.makeText(SelectVideosGallery.this, "Videos hidden done", Toast.LENGTH_LONG).show();


        }
    }
}
