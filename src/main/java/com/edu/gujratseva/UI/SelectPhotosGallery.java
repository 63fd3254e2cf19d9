/*
 * Lets the user pick photos from the device's media library in a grid and move the chosen files
 * into a dot-named folder on external storage. onCreate loads every image path, newest first, into
 * imagesPaths, and ImageAdapter shows that list through Universal Image Loader. Each tap flips a
 * per-position flag in a SparseBooleanArray and also starts an interstitial ad. The lock menu item
 * collects the flagged paths and runs LockAsync, which moves each file, removes its media row,
 * records it through ImageManager, triggers a media scan and closes the screen. The static
 * isNavigated flag tells onStop whether leaving the screen was deliberate; when it was not, onStop
 * sets RESULT_OK and finishes.
 */
package com.edu.gujratseva.UI;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import com.edu.gujratseva.Utils.ImageManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class SelectPhotosGallery extends AppCompatActivity {

    GridView gridView;
    /**
     * The adapter is given this same list object, so a grid position, a key in the selection array
     * and an index here all refer to the same photo.
     */
    ArrayList<String> imagesPaths = new ArrayList<String>();
    ArrayList<String> images = new ArrayList<String>();

    ImageAdapter imageAdapter;
    ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Created in LockAsync.onPreExecute and dismissed in onPostExecute; it stays null until a hide
     * run starts.
     */
    ProgressDialog loading = null;


    public final static String oldhideImage = Environment.getExternalStorageDirectory() + "/.PrivateData/.Photos/";
    /**
     * Ends with a slash, so LockAsync builds destination paths by appending a file name directly.
     */
    public final static String hideImage = Environment.getExternalStorageDirectory() + "/.applocklite/.Photos/";

    /**
     * Static, so it is shared with the ad callbacks and the task. onCreate resets it to false for
     * each new screen.
     */
    public static boolean isNavigated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_mediaitem);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Select Photos");
        isNavigated = false;

        gridView = findViewById(R.id.gridview);

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getBaseContext()));

        // A placeholder shows while a thumbnail loads and for an empty URI. RGB_565 uses 2 bytes
        // per pixel instead of 4 for ARGB_8888, so a 200x200 thumbnail takes 80,000 bytes rather
        // than 160,000.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.loadingphoto)
                .showImageForEmptyUri(R.mipmap.loadingphoto)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory()
                .cacheOnDisc()
                .build();

        // Must run before the adapter is built, because the adapter shares this list and nothing
        // later calls notifyDataSetChanged.
        getallGalleryimages();

        imageAdapter = new ImageAdapter(this, R.layout.gridview, imagesPaths);
        gridView.setAdapter(imageAdapter);

    }

    public void getallGalleryimages() {

        String[] columns = {MediaStore.Images.Media.DATA};
        // Only the file path column is requested, sorted by date_modified descending, so the
        // newest photo is at position 0. managedQuery ties the cursor's lifetime to the activity.
        Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, "date_modified DESC");

        if (cursor != null) {
            // A cursor with zero rows leaves imagesPaths empty, and the grid then shows nothing.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                try {
                    imagesPaths.add(imagePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public void onLockClicked() {

        if (imageAdapter != null) {

            // With nothing checked, only a toast appears. Otherwise the folder is created first,
            // because moving a file into a missing directory cannot succeed.
            final ArrayList<String> mTempArry = imageAdapter.getCheckedItems();
            if (mTempArry.size() > 0) {
                createImageDir();
                new LockAsync(mTempArry).execute();
            } else {
                Toast.makeText(this, "Select at least one photo", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * mkdirs also creates the missing parent folders. Its result is not checked; if the folder
     * still does not exist, each move in LockAsync returns false and that photo is skipped.
     */
    public void createImageDir() {
        File hideDir = new File(hideImage);
        if (hideDir.exists() && hideDir.isDirectory()) {
            System.out.println("Directory exist");
        } else {
            try {
                hideDir.mkdirs();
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
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Marking this exit as deliberate stops onStop from setting RESULT_OK when
                // finish() stops the activity.
                isNavigated = true;
                finish();
                return true;
            case R.id.lock:
                onLockClicked();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * When the screen is stopped without a marked exit, for example because another app was
     * opened, it reports RESULT_OK and closes itself.
     */
    @Override
    protected void onStop() {
        super.onStop();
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

    public void showAD() {
        Random random = new Random();
        // Gives a value from 1 to 100, and exactly 50 of those are even. For example, 42 selects
        // the Google ad and 7 selects the Facebook ad.
        final int number = random.nextInt(100) + 1;
        if ((number % 2)==0) {
            // Initialization runs on every even draw, before a fresh interstitial is built and
            // loaded.
            MobileAds.initialize(this.getApplicationContext(), getResources().getString(R.string.app_id));
            admob_interstitial = newInterstitialAd();
            loadADMob();
        } else {
            showFBAD();
            Log.d("FacebookAds"," Select Photos Load");
        }


    }

    /**
     * Replaced on every even draw; the listener below shows it as soon as it has loaded.
     */
    private InterstitialAd admob_interstitial;
    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // A full-screen ad covers the activity and triggers onStop. Setting the flag first
                // keeps onStop from finishing the screen, and onAdClosed clears the flag again.
                isNavigated = true;
                showADMob();
            }


            @Override
            public void onAdClosed() {

                isNavigated = false;

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        });
        return interstitialAd;
    }
    private void showADMob(){
        // show() is reached only for an ad that exists and has finished loading.
        if(admob_interstitial!=null) {
            if(admob_interstitial.isLoaded()) {
                admob_interstitial.show();
            }
        }
    }
    private void loadADMob(){
        AdRequest adRequest = new AdRequest.Builder().build();
        admob_interstitial.loadAd(adRequest);
    }

    com.facebook.ads.InterstitialAd fb_interstitial;
    /**
     * The previous ad is destroyed before a new one replaces it. Loading is asynchronous, and
     * onAdLoaded shows the ad and sets isNavigated for the same reason as the Google listener. Any
     * exception is only printed.
     */
    public void showFBAD() {
        try {
            if (fb_interstitial != null) {
                fb_interstitial.destroy();
            }
            fb_interstitial = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_interstital));
            fb_interstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onError(com.facebook.ads.Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    isNavigated = true;
                    fb_interstitial.show();
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    isNavigated = false;

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
// Load a new interstial ad
            fb_interstitial.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        // Releases the last Facebook ad created by showFBAD, if there was one.
        if (fb_interstitial != null) {
            fb_interstitial.destroy();
        }
        super.onDestroy();
    }

    /**
     * Attached as the tag of each grid cell so a recycled cell can reuse its two child views
     * without looking them up again.
     */
    static class ViewHolder {
        ImageView thumbnailImageView;
        ImageButton mCheckBox;
    }

    /**
     * Does the file moves off the UI thread. Progress is published as "hidden/total" strings for
     * the dialog.
     */
    public class LockAsync extends AsyncTask<Void, String, Void> {

        ArrayList<String> mTempArry;

        public LockAsync(ArrayList<String> mTempArry) {
            this.mTempArry = mTempArry;
        }

        /**
         * Runs on the UI thread before doInBackground, so the dialog is visible before the first
         * file moves.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                loading = new ProgressDialog(SelectPhotosGallery.this);
                loading.setMessage("Hiding photos... ");
                loading.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // totalCount is fixed at the start, while hiddenCount counts only successful moves.
            // With 5 selected and 1 failing, the last message reads "4/5".
            int totalCount = mTempArry.size();
            int hiddenCount = 0;
            ImageManager imageManager = new ImageManager(SelectPhotosGallery.this);

            for (int index = 0; index < mTempArry.size(); index++) {
                File from = new File(mTempArry.get(index));
                File to = new File(hideImage + from.getName());
                // A name already hidden from another folder gets a number in front, so no hidden file is replaced.
                for (int n = 1; to.exists(); n++) {
                    // For example, if IMG.jpg is already hidden, the next copy becomes 1_IMG.jpg,
                    // and if that exists too, 2_IMG.jpg.
                    to = new File(hideImage + n + "_" + from.getName());
                }
                // renameTo moves the file without copying its data. When it returns false, the
                // photo gets no media update, no database record and no progress step.
                if (from.renameTo(to)) {
                    try {
                        ContentResolver cr = getContentResolver();
                        // Removes the media row for the old path so the gallery stops listing it.
                        // The hidden name is then stored with the original path. The file has
                        // already moved, so it is counted even if this step throws.
                        cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{from.getPath()});
                        imageManager.insertImage(to.getName(), from.getPath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    hiddenCount++;
                    publishProgress(hiddenCount + "/" + totalCount);
                }
            }
            // Closed once, after every file has been handled, so a single ImageManager serves the
            // whole loop.
            imageManager.closeDB();

            // From KitKat onward, apps may not send ACTION_MEDIA_MOUNTED, so a scan of the storage
            // root is requested instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                intent.setData(uri);
                sendBroadcast(intent);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }

            return null;
        }

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // Runs on the UI thread with the latest string, for example "3/5  Hiding photos... ".
            loading.setMessage(progress[0] + "  Hiding photos... ");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                if (loading.isShowing()) {
                    loading.dismiss();
                }
            } catch (Exception e) {
            }

            // Sets the static flag on LockedPhotos and marks this exit as deliberate before
            // finishing, so onStop does not also report RESULT_OK.
            LockedPhotos.isRefresh = true;
            isNavigated = true;
            finish();
            Toast.makeText(SelectPhotosGallery.this, "Photos hidden done", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shares the activity's path list. booleanArray maps grid positions to selection, and a
     * position never tapped reads as false.
     */
    public class ImageAdapter extends ArrayAdapter<String> {
        Context mContext;
        LayoutInflater mInflater;
        ArrayList<String> mList = new ArrayList<String>();
        SparseBooleanArray booleanArray;


        public ImageAdapter(Context context, int gridViewImageId, ArrayList<String> list) {
            super(context, gridViewImageId, list);
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mList = list;
            booleanArray = new SparseBooleanArray();


        }

        @Override
        public int getCount() {
            return mList.size();
        }


        /**
         * Walks positions in list order, so the result keeps grid order (newest first), whatever
         * order the taps were made in.
         */
        public ArrayList<String> getCheckedItems() {
            ArrayList<String> mTempArry = new ArrayList<String>();

            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {
                    mTempArry.add(mList.get(i));
                }
            }

            return mTempArry;
        }

        public Integer getCheckedcounts() {
            // Counting starts at 1, so 3 checked photos return 4.
            Integer selectedCount = 1;

            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {
                    selectedCount++;
                }
            }
            return selectedCount;
        }

        public Integer getCheckedCountForTextView() {
            // Counting starts at 0, so this returns the exact number of checked photos.
            Integer selectedCount = 0;

            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {
                    selectedCount++;
                }
            }
            return selectedCount;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // Only a new cell is inflated and gets a holder. A recycled cell gets its holder back
            // from the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.gridview, null);
                holder = new ViewHolder();
                holder.thumbnailImageView = convertView.findViewById(R.id.thumbnailImageView);
                holder.mCheckBox = convertView.findViewById(R.id.rememberMeCheckBox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            String url = mList.get(position);
            imageLoader.displayImage("file://" + url, holder.thumbnailImageView, options);

            // Selection is applied on every bind because a recycled cell may still show the
            // previous position's overlay and check mark.
            if (booleanArray.get(position)) {
                holder.mCheckBox.setVisibility(View.VISIBLE);
                holder.thumbnailImageView.setColorFilter(getResources().getColor(R.color.transblack));
            } else {
                holder.mCheckBox.setVisibility(View.GONE);
                holder.thumbnailImageView.setColorFilter(0);
            }


            // A new listener is set on each bind, so it captures the position the cell now shows.
            convertView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    // Every tap, whether it selects or deselects, starts an ad load.
                    showAD();
                    boolean layoutToggle = booleanArray.get(position);
                    ImageButton checkBox = v.findViewById(R.id.rememberMeCheckBox);
                    ImageView imageView = v.findViewById(R.id.thumbnailImageView);
                    if (layoutToggle) {
                        checkBox.setVisibility(View.GONE);
                        imageView.setColorFilter(0);
                    }
                    if (!layoutToggle) {
                        checkBox.setVisibility(View.VISIBLE);
                        imageView.setColorFilter(getResources().getColor(R.color.transblack));
                    }


                    // Stores the flipped state, which later getView calls and getCheckedItems
                    // read.
                    booleanArray.put(position, !layoutToggle);

                }
            });


            return convertView;
        }


    }


}
