/*
 * Shows a swipeable full-screen gallery of the image file paths passed in the "MediaObjects"
 * extra, starting at the optional "Position" extra. Each page offers share, delete and unhide.
 * Delete and unhide remove the path from the shared list and rebuild the adapter. Unhide also
 * moves the file back to the folder recorded by ImageManager and registers it with the media
 * store. isNavigated separates a deliberate exit (back press, or the list running empty) from a
 * plain stop, in which case onStop sets RESULT_OK and finishes.
 */
package com.edu.gujratseva.UI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.edu.gujratseva.R;
import com.edu.gujratseva.Utils.ImageManager;
import com.edu.gujratseva.Utils.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;

public class FullScreenImage extends Activity {

    ViewPager viewPager;
    ImagePagerAdapter pagerAdapter;
    /**
     * Set before each deliberate finish, so that onStop does not also set RESULT_OK and finish
     * again.
     */
    public boolean isNavigated = false;
    ArrayList<String> objects;
    private DisplayImageOptions options;
    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fullscreen);
        isNavigated = false;
        viewPager = findViewById(R.id.pager);


        imageLoader = ImageLoader.getInstance();
        // The loader must be initialised before the adapter's first displayImage call.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        // The launcher icon is shown while an image loads and for an empty URI. RGB_565 uses two
        // bytes per pixel instead of four, and results are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory()
                .cacheOnDisc()
                .build();

        objects = (ArrayList<String>) getIntent().getExtras().getSerializable("MediaObjects");

        try {
            pagerAdapter = new ImagePagerAdapter(FullScreenImage.this, objects);
            viewPager.setAdapter(pagerAdapter);
            if (getIntent().hasExtra("Position")) {
                viewPager.setCurrentItem(getIntent().getExtras().getInt("Position"));
            }
            // Keeps one page on each side of the current one alive.
            viewPager.setOffscreenPageLimit(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates path and any missing parents; an existing directory is left alone, and success or
     * failure is only printed.
     */
    public void createdir(String path) {

        File file = new File(path);
        if (file.exists() && file.isDirectory()) {

        } else {
            try {
                boolean success = file.mkdirs();
                if (success) {
                    System.out.println("Directory created");
                } else {
                    System.out.println("Directory is not created");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class ImagePagerAdapter extends PagerAdapter {

        Context mContext = null;
        ArrayList<String> data = null;

        public ImagePagerAdapter(Context context, ArrayList<String> objects) {
            mContext = context;
            data = objects;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without a parent and added to container at the end; the returned view is
            // the key that isViewFromObject matches.
            View itemLayout = LayoutInflater.from(mContext).inflate(R.layout.imageadapter, null);

            TouchImageView imgView = itemLayout.findViewById(R.id.fullScreenImageView);
            final ImageButton unlockImagebutton = itemLayout.findViewById(R.id.unlockImagebutton);
            // position and imageUrl are captured per page. This stays consistent because every
            // removal below installs a new adapter, which rebuilds the pages with fresh positions.
            final String imageUrl = data.get(position);
            imageLoader.displayImage("file://" + imageUrl, imgView, options);

            LinearLayout lyunlock = itemLayout.findViewById(R.id.lyunlock);
            LinearLayout lydelete = itemLayout.findViewById(R.id.lydelete);
            LinearLayout lyshare = itemLayout.findViewById(R.id.lyshare);

            lyunlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The unlock row only forwards the click to the unlock button's listener.
                    unlockImagebutton.performClick();
                }
            });

            lydelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The file is deleted and its path dropped from data; the old path is then
                    // rescanned so the media store sees the change.
                    File fdelete = new File(imageUrl);
                    fdelete.delete();
                    data.remove(position);
                    notifyDataSetChanged();

                    MediaScannerConnection.scanFile(getApplicationContext(),
                            new String[]{fdelete.getPath()},
                            null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });

                    // When the last image goes, isNavigated is set first so that onStop skips its
                    // own result-and-finish.
                    if (data.size() == 0) {
                        isNavigated = true;
                        finish();
                    }

                    // A new adapter forces every page to be rebuilt, since PagerAdapter's default
                    // getItemPosition keeps existing pages. setCurrentItem then shows the image
                    // that moved into the slot. For example, with three images and index 2
                    // deleted, two remain and ViewPager clamps item 2 to 1.
                    pagerAdapter = new ImagePagerAdapter(FullScreenImage.this, data);
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(position);
                    LockedPhotos.isRefresh = true;

                }
            });

            lyshare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    Uri file = Uri.parse("file://" + imageUrl);
                    intent.setData(file);
                    // setType clears the data set just above, so receivers read the file from
                    // EXTRA_STREAM.
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, file);
                    startActivityForResult(Intent.createChooser(intent, "Share Via"), 256);
                }
            });

            unlockImagebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final ProgressDialog progressDialog = new ProgressDialog(FullScreenImage.this);
                    progressDialog.setMessage("Unhiding photos... ");
                    progressDialog.show();

                    String fPath, fName;
                    File f = new File(imageUrl);
                    fName = f.getName();
                    ImageManager imageManager = new ImageManager(FullScreenImage.this);
                    // The hidden file's name is the key for looking up where it came from.
                    String originalPath = imageManager.originalPath(fName);


                    // Restore into the original folder, or external storage root if unknown
                    if (!TextUtils.isEmpty(originalPath)) {
                        File file = new File(originalPath);
                        // Only the folder is kept and the restored file reuses fName; for example,
                        // an original of /sdcard/DCIM/a.jpg gives the folder /sdcard/DCIM.
                        fPath = file.getParent();
                    } else {
                        File dirs = Environment.getExternalStorageDirectory();
                        fPath = dirs.getPath();
                    }

                    createdir(fPath);
                    File file = new File(fPath + "/" + fName);
                    // renameTo moves the file without copying and can fail, for example across
                    // storage volumes. On failure, the list and the saved path stay unchanged.
                    if (f.renameTo(file)) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, file.getPath());
                        values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
                        // A row with DATA and DATE_TAKEN registers the restored file in the media
                        // store.
                        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        getContentResolver().notifyChange(Uri.parse("file://" + file.getPath()), null);
                        // The saved original path is removed only after the move has succeeded.
                        imageManager.deletePath(fName);

                        data.remove(position);
                        notifyDataSetChanged();

                        if (data.size() == 0) {
                            isNavigated = true;
                            finish();
                        }

                        pagerAdapter = new ImagePagerAdapter(FullScreenImage.this, data);
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setCurrentItem(position);
                    }
                    // The flag, the dialog dismissal and closeDB all run whether or not the move
                    // succeeded.
                    LockedPhotos.isRefresh = true;

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    imageManager.closeDB();
                }
            });

            container.addView(itemLayout);
            return itemLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stop without a deliberate exit, such as pressing Home, returns RESULT_OK and closes
        // the viewer.
        if (!isNavigated) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed finishes the activity, so the onStop that follows leaves
        // the result alone.
        isNavigated = true;
        super.onBackPressed();
    }

}
