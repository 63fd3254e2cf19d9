/*
 * Shows hidden photos as a grid, lets the user select some by long-pressing, and moves the
 * selected files back out of the hidden folder. init() binds the views and starts GetHiddenPhotos,
 * which lists the hidden folder into photosPaths on a background thread and then installs an
 * ImageAdapter over that list. The adapter's SparseBooleanArray holds which positions are checked.
 * The add button also serves as the unlock button: enableSelectionMode decides whether it opens
 * the picker or runs UnlockPhotos on the checked paths. UnlockPhotos moves each file, registers it
 * with MediaStore, drops its record through ImageManager and calls init() again to rebuild the
 * grid.
 */
package com.edu.gujratseva.UI;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.edu.gujratseva.Utils.ImageManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;

public class LockedPhotos extends Fragment {
	/**
	 * Filled by GetHiddenPhotos off the UI thread, then handed to the adapter as its backing list;
	 * every init() replaces it with a new list.
	 */
	ArrayList<String> photosPaths;
	ImageButton addButton;

	View view;
	/**
	 * True while the grid is picking items; a long press turns it on, and unchecking the last
	 * cell, pressing the button or onBackPressed turns it off.
	 */
	public boolean enableSelectionMode = false;
	/**
	 * Static so a reload can be requested from outside; onStart re-runs init() when it is true and
	 * then clears it, so one request gives one reload.
	 */
	public static boolean isRefresh;
	
	ProgressDialog loading  = null;
	GridView gridView;
	ImageAdapter imageAdapter;
	
	ImageLoader imageLoader;
	private DisplayImageOptions options;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.lockedmedia, container, false);
		imageLoader = ImageLoader.getInstance();
		// The loader is set up with default settings on every view creation, before any cell asks
		// it for a thumbnail.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		// Cells show the loading placeholder until the file decodes; RGB_565 uses two bytes per
		// pixel, and results are cached in memory and on disk so scrolling back does not decode
		// again.
		options = new DisplayImageOptions.Builder().showStubImage(R.mipmap.loadingphoto)
				.showImageForEmptyUri(R.mipmap.loadingphoto)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory().cacheOnDisc()
				.build();
		// Cleared here because init() below already loads the list, so the onStart that follows
		// does not load it a second time.
		isRefresh=false;
		init();
		return view;
	}

	public void init() {

		addButton = view.findViewById(R.id.addImageButton);
		gridView     = view.findViewById(R.id.gridview);
	    // A fresh list each time, so a reload after unlocking does not keep paths of files that
	    // were moved out.
	    photosPaths    = new ArrayList<String>();
	    
	    // The adapter is only created when this task finishes, so imageAdapter stays null until
	    // then and onUnlockClicked does nothing before that.
	    new GetHiddenPhotos().execute();
	    
        addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// In selection mode the button unlocks the checked photos; otherwise it opens the
				// picker with request code 1 through the activity, so the result arrives in the
				// activity's onActivityResult rather than this fragment's.
				if(enableSelectionMode){
				enableSelectionMode  = false;
				addButton.setImageResource(R.drawable.ic_add_white);
				onUnlockClicked();	
				}else{
					MainActivity.isNavigated=true;
					Intent in = new Intent(getActivity(), SelectPhotosGallery.class);
					getActivity().startActivityForResult(in, 1);
					
				}
			}
		});	
        

	}
	@Override
	public void onStart() {
		super.onStart();
		if (LockedPhotos.isRefresh) {
			init();
			isRefresh = false;
		}
	}

	/**
	 * Collects the checked paths and moves them back in the background; with nothing checked it
	 * only shows a toast.
	 */
	public void onUnlockClicked() {
		if (imageAdapter != null) {
			ArrayList<String> mTempArry = imageAdapter.getCheckedItems();
			if(mTempArry.size()>0){
			
			new UnlockPhotos(mTempArry).execute();
			}
			else{
				Toast.makeText(getActivity(), "Select at least one photo", Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Holds the two child views of a grid cell in the cell's tag so reused cells skip
	 * findViewById.
	 */
	static class ViewHolder {

		ImageView thumbnailImageView;
		ImageButton mCheckBox;
	}

	public class ImageAdapter extends ArrayAdapter<String> {
		LayoutInflater mInflater;
		Context mContext;
		/**
		 * Checked state keyed by list position; getCheckedItems maps it back to paths, e.g.
		 * positions 0 and 2 checked over [a, b, c] give [a, c].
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
		 * Counts checked positions; the click handler uses a count of zero to leave selection
		 * mode.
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
		 * Clears every check and redraws the grid so no cell keeps its checkbox or dark filter.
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

			
			// Built on each bind so it captures this position; v is the cell itself, so its
			// children are looked up again from it instead of using the holder.
			View.OnClickListener onListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Toggles the cell: a checked one loses its checkbox and filter, an unchecked
					// one gains both, and the new state is stored before counting, so unchecking
					// the last cell ends selection mode.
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
						// Outside selection mode, the full path list and the tapped index go to
						// the full-screen viewer.
						MainActivity.isNavigated=true;
						Intent intent = new Intent(mContext, FullScreenImage.class);
						intent.putExtra("MediaObjects", mList);
						intent.putExtra("Position", position);
						getActivity().startActivityForResult(intent, 1);
					
					}

				}
			};

			String filePath = mList.get(position);
			try {

				imageLoader.displayImage("file://"+filePath, holder.thumbnailImageView, options);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The check state is set on every bind because a reused cell may still show the state
			// of the item it held before.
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
					// A long press enters selection mode, switches the button icon to unlock and
					// clicks the cell, so the pressed item becomes the first one checked;
					// returning true keeps a normal click from following.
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

  
    // AsyncTask
    public class GetHiddenPhotos extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... unused) {

            // listFiles returns null when the folder is missing or cannot be read, which leaves
            // the grid empty.
            File dir    = new File(SelectPhotosGallery.hideImage);
            File[] list = dir.listFiles();

            if (list != null) {
    			for (int i = 0; i < list.length; i++) {
    				File file = list[i];
    				
    				photosPaths.add(file.getPath());

    			}

    		}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            
            // Runs on the UI thread after the list is full, so the adapter is created over a
            // finished list.
            imageAdapter = new ImageAdapter(getActivity(),R.layout.gridview,photosPaths);
            gridView.setAdapter(imageAdapter);
        }

    }
    
    
    /**
     * Moves the given hidden photos back to their earlier location while a progress dialog is
     * shown, then reloads the grid.
     */
    public class UnlockPhotos extends AsyncTask<Void, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Any failure creating the dialog is ignored, and the move still runs.
            try {
                loading = new ProgressDialog(getActivity());
                loading.setMessage("Unhiding photos... ");
                loading.show();
            } catch (Exception e) {
            }
            
            
        }
        ArrayList<String> mTempArry;
        // taken while the screen is shown, so the files are moved back even if the user leaves it
        Context context = getActivity().getApplicationContext();
        public UnlockPhotos(ArrayList<String> arry) {
        	
        	mTempArry = arry;
        	
        	
		}

        @Override
        protected Void doInBackground(Void... unused) {

			// len is the total shown in the progress text; done counts only files that were
			// actually moved.
			int len= mTempArry.size();
			int done=0;
			ImageManager manager = new ImageManager(context);

		for (int i = 0; i < mTempArry.size(); i++) {			
			File from = new File(mTempArry.get(i));
			 // If the manager's originalPath for this file name is not empty, the file goes into
			 // that path's folder; otherwise it goes to the external storage root. E.g. a.jpg
			 // recorded as /sdcard/DCIM/a.jpg goes to /sdcard/DCIM/a.jpg.
			 String name = manager.originalPath(from.getName());
			 String to;
			 if(!TextUtils.isEmpty(name)){
		        	File tempFile = new File(name);
		        	to = tempFile.getParent();
		        }else{
		        	to = Environment.getExternalStorageDirectory().getPath();
		        }
			 
			 // The target folder may no longer exist; if mkdirs fails, the rename below fails and
			 // the file stays hidden.
			 createdir(to);
			 File f = new File(to+"/"+from.getName());

			// renameTo returns false when the move fails, for example across file systems; that
			// file is skipped, keeps its record and is not counted.
			if (from.renameTo(f)) {
				// Registers the moved file with the media store, using its path and its
				// modification time in milliseconds as the date taken, then notifies observers of
				// the file URI.
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, f.getPath());
				values.put(MediaStore.Images.ImageColumns.DATE_TAKEN,
						f.lastModified());
				 context.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

				Uri fullPhotoUri = Uri.parse("file://" + f.getPath());
				 context.getContentResolver().notifyChange(fullPhotoUri, null);
				 done=done+1;
				 // Sends text like "2/5" after the second of five files; onProgressUpdate shows
				 // it.
				 publishProgress(done+"/"+len);
				 // The record is removed only after a successful move, so a file that failed to
				 // move can still be restored later.
				 manager.deletePath(from.getName());
			}

		}
		
			// Closed once after the loop because the same manager served every file.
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
            // Reloads only while the fragment is attached, since init() needs its view and
            // activity; the toast uses the application context, so it shows either way.
            if (isAdded()) {
                init();
            }
            
            Toast.makeText(context, "Photos unhidden done", Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Creates the folder and any missing parent folders when the path is absent or is not a
     * folder; the outcome is only printed.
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
   * Leaves selection mode, restores the add icon and unchecks every cell.
   */
  public void onBackPressed() {
	  
      	  this.enableSelectionMode = false;
          addButton.setImageResource(R.drawable.ic_add_white);
          imageAdapter.unselect();
    }
}
