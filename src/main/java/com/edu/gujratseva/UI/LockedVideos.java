/*
 * Shows hidden videos as a grid of thumbnails, lets the user select some by long-pressing, and
 * moves the selected files back out of the hidden folder. init() starts GetHiddenVideos, which
 * lists the hidden folder into videosPaths on a background thread and then installs an
 * ImageAdapter over it; the adapter's SparseBooleanArray records checked positions. Thumbnails
 * come from GetThumbnailTask, which makes a frame for each path and keeps it in bitmapArray,
 * shared by every bind. The add button opens the picker or, in selection mode, starts
 * UnlockVideos, which moves each file, registers it with MediaStore, drops its VideoManager record
 * and reloads the grid.
 */
package com.edu.gujratseva.UI;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.edu.gujratseva.R;
import com.edu.gujratseva.Utils.VideoManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class LockedVideos extends Fragment {
	/**
	 * Written by GetHiddenVideos on a background thread, then used as the adapter's backing list;
	 * each init() swaps in a new one.
	 */
	ArrayList<String> videosPaths;
	ImageButton addButton;

	View view;
	/**
	 * Set by a long press; cleared by the button, by onBackPressed or by unchecking the last
	 * checked cell.
	 */
	public boolean enableSelectionMode = false;
	/**
	 * A static reload request: onStart runs init() when it is set and then clears it.
	 */
	public static boolean isRefresh;
	
	ProgressDialog loading  = null;
	GridView gridView;
	ImageAdapter imageAdapter;
	

	/**
	 * Thumbnail cache keyed by file path, synchronized because thumbnail tasks write it from
	 * background threads; as a WeakHashMap, an entry can vanish once nothing else references its
	 * key string, and the thumbnail is then made again.
	 */
	Map<String, Bitmap> bitmapArray = Collections.synchronizedMap(new WeakHashMap<String, Bitmap>());

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.lockedvideo, container, false);
		// Cleared because init() below loads the list now, so the onStart that follows does not
		// load it again.
		isRefresh=false;
		init();
		return view;
	}

	public void init() {

		addButton = view.findViewById(R.id.addImageButton1);
		gridView     = view.findViewById(R.id.gridview1);
	    // A new list on each init(), so paths of videos that were moved out are not kept.
	    videosPaths    = new ArrayList<String>();
	    
	    // imageAdapter stays null until this task completes, and onUnlockClicked does nothing
	    // before then.
	    new GetHiddenVideos().execute();
	    
        addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// In selection mode the button unlocks the checked videos; otherwise it opens the
				// video picker with request code 2, sent through the activity so the result
				// reaches the activity.
				if(enableSelectionMode){
				enableSelectionMode  = false;
				addButton.setImageResource(R.drawable.ic_add_white);
				onUnlockClicked();	
				}else{
					MainActivity.isNavigated=true;
					Intent in = new Intent(getActivity(), SelectVideosGallery.class);
					getActivity().startActivityForResult(in, 2);
					
				}
			}
		});	
        

	}
	@Override
	public void onStart() {
		super.onStart();
		if (LockedVideos.isRefresh) {
			init();
			isRefresh = false;
		}
	}

	/**
	 * Moves the checked videos back in the background, or shows a toast when none are checked.
	 */
	public void onUnlockClicked() {
		if (imageAdapter != null) {
			ArrayList<String> mTempArry = imageAdapter.getCheckedItems();
			if(mTempArry.size()>0){
			
			new UnlockVideos(mTempArry).execute();
			}
			else{
				Toast.makeText(getActivity(), "Select at least one photo", Toast.LENGTH_LONG).show();
			}
		}
	}
	static class ViewHolder {

		ImageView thumbnailImageView;
		ImageButton mCheckBox;
	}

	public class ImageAdapter extends ArrayAdapter<String> {
		LayoutInflater mInflater;
		Context mContext;
		/**
		 * Checked flags by position; positions that were never set read as false.
		 */
		SparseBooleanArray booleanArray;
		ArrayList<String> mList = new ArrayList<String>();

		public ImageAdapter(Context context, int textResourceId, ArrayList<String> mList) {
			super(context, textResourceId, mList);
			mContext = context;
			mInflater = LayoutInflater.from(context);
			booleanArray = new SparseBooleanArray();
			this.mList = mList;
		}

		/**
		 * Returns the paths at checked positions in list order, e.g. 1 and 3 checked over [a, b,
		 * c, d] give [b, d].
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
			Integer selectedCount = 1;

			for (int i = 0; i < mList.size(); i++) {
				if (booleanArray.get(i)) {
					selectedCount++;
				}
			}

			return selectedCount;
		}

		/**
		 * Number of checked cells; zero makes the click handler end selection mode.
		 */
		public Integer getCheckedCountForTextView() {
			Integer selectedCount = 0;

			for (int i = 0; i < mList.size(); i++) {
				if (booleanArray.get(i)) {
					selectedCount++;
				}
			}

			return selectedCount;
		}

		/**
		 * Drops all checks and redraws every cell.
		 */
		public void unselect() {
			booleanArray.clear();
			notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.gridview, null);
				holder = new ViewHolder();
				holder.thumbnailImageView = convertView.findViewById(R.id.thumbnailImageView);
				holder.mCheckBox = convertView.findViewById(R.id.rememberMeCheckBox);

				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Captures this bind's position; v is the cell, so its child views are found again
			// from it.
			View.OnClickListener onListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// The flipped state is saved before counting, so unchecking the only checked
					// cell ends selection mode and brings back the add icon.
					if (enableSelectionMode) {
						boolean flag = booleanArray.get(position);
						ImageButton mCheckBox = v.findViewById(R.id.rememberMeCheckBox);
						ImageView mImageView = v.findViewById(R.id.thumbnailImageView);
						if (flag) {
							mCheckBox.setVisibility(View.GONE);
							mImageView.setColorFilter(0);
						}

						if (!flag) {
							mCheckBox.setVisibility(View.VISIBLE);
							mImageView.setColorFilter(getResources().getColor(R.color.transblack));
						}
						booleanArray.put(position, !flag);

						if (getCheckedCountForTextView() == 0) {

							enableSelectionMode = false;
							addButton.setImageResource(R.drawable.ic_add_white);
							
						}

					} else {
						MainActivity.isNavigated=true;
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(mList.get(position)));
			            intent.setDataAndType(Uri.parse("file://"+mList.get(position)), "video/*");
			            getActivity().startActivityForResult(intent, 7);
					}

				}
			};
			
			String filePath = mList.get(position);
			// The path tag lets GetThumbnailTask find whichever cell shows this video when it
			// finishes.
			holder.thumbnailImageView.setTag(filePath);
			
			try {

				// A cached path reuses its bitmap; a null entry means a task is still running or
				// no thumbnail could be made, and the cell's image is cleared.
				if (bitmapArray.containsKey(filePath)) {
					Bitmap mImage = bitmapArray.get(filePath);
					holder.thumbnailImageView.setImageBitmap(mImage);

				} else {
					new GetThumbnailTask(holder.thumbnailImageView).execute(filePath);
					// Marks the path as started, so binds that happen before the task ends do not
					// launch another task for it.
					bitmapArray.put(filePath, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			


			// Set on every bind because a reused cell can carry the check state of the item it
			// showed before.
			if (booleanArray.get(position)) {
				holder.mCheckBox.setVisibility(View.VISIBLE);
				holder.thumbnailImageView.setColorFilter(getResources().getColor(R.color.transblack));
			} else {
				holder.mCheckBox.setVisibility(View.GONE);
				holder.thumbnailImageView.setColorFilter(0);
			}
			

			
				convertView.setOnClickListener(onListener);

			View.OnLongClickListener mLongListener = new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Turns selection mode on and clicks the pressed cell so it becomes checked;
					// returning true keeps a plain click from following.
					enableSelectionMode = true;
					addButton.setImageResource(R.drawable.ic_unlock);
					v.performClick();
					return true;
				}
			};

			convertView.setOnLongClickListener(mLongListener);
			return convertView;
		}
	}
	/**
	 * Makes a micro-kind frame from the video, then crops and scales it to 80 by 80 pixels,
	 * recycling the larger bitmap; when no frame can be read, null is returned.
	 */
	public Bitmap generateThumbnail(String file) {
		Bitmap bitmap = null;
		try {
			bitmap = ThumbnailUtils.createVideoThumbnail(file,
					MediaStore.Video.Thumbnails.MICRO_KIND);
			
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, 80, 80,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 20, mByteArrayOutputStream);

		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return bitmap;
	}
  
    private class GetThumbnailTask extends AsyncTask<String, Void, Bitmap> {
		private ImageView imageViewReference;
		String key;

		public GetThumbnailTask(ImageView imageView) {
			imageViewReference = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Stored so onPostExecute can find the cell by the same path tag.
			key = params[0];

			Bitmap bitmap = generateThumbnail(params[0]);
			// Cached from the background thread, which the synchronized map allows; a null result
			// is cached too, so that path is not tried again while the entry lasts.
			bitmapArray.put(key, bitmap);
			return bitmap;

		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {

			// A cancelled task shows nothing.
			if (isCancelled()) {
				bitmap = null;
			}

			// the cell that shows this video now; the grid may have reused the one given for another
			imageViewReference = gridView.findViewWithTag(key);
			// Nothing changes when the video is no longer on screen or no thumbnail was made.
			if (imageViewReference != null && bitmap != null) {
				imageViewReference.setImageBitmap(bitmap);
			}
		}
	}
    // AsyncTask
    public class GetHiddenVideos extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... unused) {

            // listFiles gives null for a missing or unreadable folder, which leaves the list
            // empty.
            File dir    = new File(SelectVideosGallery.hideVideo);
            File[] list = dir.listFiles();

            if (list != null) {
    			for (int i = 0; i < list.length; i++) {
    				File file = list[i];
    				
    				videosPaths.add(file.getPath());
    				Log.d("333", file.getPath());
    			}

    		}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            
            // Built on the UI thread once the list is complete.
            imageAdapter = new ImageAdapter(getActivity(),R.layout.gridview,videosPaths);
            gridView.setAdapter(imageAdapter);
        }

    }
    
    
    /**
     * Moves the given hidden videos back while a progress dialog is shown, then reloads the grid.
     */
    public class UnlockVideos extends AsyncTask<Void, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Dialog errors are ignored, so the move still runs.
            try {
                loading = new ProgressDialog(getActivity());
                loading.setMessage("Unhiding videos... ");
                loading.show();
            } catch (Exception e) {
            }
            
            
        }
        ArrayList<String> mTempArry;
        // taken while the screen is shown, so the files are moved back even if the user leaves it
        Context context = getActivity().getApplicationContext();
        public UnlockVideos(ArrayList<String> arry) {
        	
        	mTempArry = arry;
        	
        	
		}

        @Override
        protected Void doInBackground(Void... unused) {

			// len is the total shown in the progress text; done counts only videos that were
			// moved.
			int len= mTempArry.size();
			int done=0;
			VideoManager manager = new VideoManager(context);

		for (int i = 0; i < mTempArry.size(); i++) {			
			File from = new File(mTempArry.get(i));
			 // If the manager's originalPath for this name is not empty, the video goes into that
			 // path's folder; otherwise it goes to the external storage root. E.g. v.mp4 recorded
			 // as /sdcard/Movies/v.mp4 goes to /sdcard/Movies/v.mp4.
			 String name = manager.originalPath(from.getName());
			 String to;
			 if(!TextUtils.isEmpty(name)){
		        	File tempFile = new File(name);
		        	to = tempFile.getParent();
		        }else{
		        	to = Environment.getExternalStorageDirectory().getPath();
		        }
			 
			 // Recreates the target folder if needed; if that fails, the rename below fails and
			 // the video stays hidden.
			 createdir(to);
			 File f = new File(to+"/"+from.getName());

			// A failed rename skips the file: it is not counted, not registered and not removed
			// from the manager.
			if (from.renameTo(f)) {
				// Adds the new path to the video media store, then notifies the file URI so
				// observers refresh.
				ContentValues values = new ContentValues();
				values.put(MediaStore.Video.Media.DATA, f.getPath());
				values.put(MediaStore.Images.ImageColumns.DATE_TAKEN,
						f.lastModified());
				 context.getContentResolver().insert(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

				Uri fullPhotoUri = Uri.parse("file://" + f.getPath());
				 context.getContentResolver().notifyChange(fullPhotoUri, null);
				 done=done+1;
				 // Reports e.g. "1/4" after the first of four videos.
				 publishProgress(done+"/"+len);
				 // The record is deleted only after a successful move.
				 manager.deletePath(from.getName());
				 
			}

		}
		
			// One manager serves the whole loop and is closed once at the end.
			manager.closeDB();

            return null;
        }
        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            loading.setMessage(progress[0]+" "+"Unhiding photos... ");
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
            // init() needs the fragment's view, so the grid is rebuilt only while the fragment is
            // still attached; the toast uses the application context and shows either way.
            if (isAdded()) {
                init();
            }
            
            Toast.makeText(context, "Videos unhidden done", Toast.LENGTH_LONG).show();
        }

    }
    /**
     * mkdirs also creates missing parent folders; the result is only printed, never returned.
     */
    public void createdir(String dirPath) {
		File dirFile = new File(dirPath);
		if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
			try {
				boolean success = dirFile.mkdirs();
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
    
  /**
   * Resets selection mode, the button icon and all checks.
   */
  public void onBackPressed() {
	  
      	  this.enableSelectionMode = false;
          addButton.setImageResource(R.drawable.ic_add_white);
          imageAdapter.unselect();
    }
}
