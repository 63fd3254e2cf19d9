/*
 * Robolectric tests of hiding and unhiding media. Selecting photos or videos in
 * SelectPhotosGallery or SelectVideosGallery moves them into a hidden folder, records their
 * original paths in ImageManager or VideoManager and deletes their media-store rows. The locked
 * tabs of MediaLockFragment then list those files, open, share and delete them, and unhide them
 * back to where they came from, inserting media rows again. Each test starts with empty hidden
 * folders and runs AsyncTasks inline. A test may switch the executor to the tasks queue to decide
 * when background work runs, and it reads the shadow content resolver's delete and insert
 * statements to see which paths left and rejoined the media store.
 */
package com.edu.gujratseva.UI;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.edu.gujratseva.R;
import com.edu.gujratseva.Utils.ImageManager;
import com.edu.gujratseva.Utils.VideoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static com.edu.gujratseva.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private static final Uri PHOTOS = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    @Before
    public void emptyHiddenFolders() {
        // Runs AsyncTasks on the calling thread, so file moves are done before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The hidden folders are real files that outlive a test. Emptying them keeps files hidden
        // by an earlier test out of this test's grid counts and folder listings.
        for (String folder : new String[]{SelectPhotosGallery.hideImage, SelectVideosGallery.hideVideo}) {
            File[] files = new File(folder).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /**
     * Seeds media rows for the files, opens the gallery and checks that the grid lists exactly
     * them. It then selects every cell and taps the lock menu item. The screen is returned so
     * callers can check that it finishes.
     */
    private AppCompatActivity hide(Class<? extends AppCompatActivity> gallery, Uri store, File... files) {
        mediaRows(store, files);
        AppCompatActivity screen = Robolectric.buildActivity(gallery).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.gridview);
        assertEquals(files.length, grid.getAdapter().getCount());
        for (int i = 0; i < files.length; i++) {
            // A null convertView makes the adapter build a fresh cell for each position, and
            // clicking that cell selects its file.
            grid.getAdapter().getView(i, null, grid).performClick();
        }
        shadowOf(screen).clickMenuItem(R.id.lock);
        idle(100);
        return screen;
    }

    /**
     * Filled only while a test routes AsyncTasks to tasks::add; runTasks() drains it.
     */
    private final List<Runnable> tasks = new ArrayList<>();

    /** Runs the background work queued so far, then its results on the main thread. */
    private void runTasks() {
        // Emptiness is re-checked on every pass, so tasks queued by a running task also run.
        // Removing index 0 keeps them in queue order.
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
        }
        idle(100);
    }

    /** A 50x50 video with one frame, which the platform makes a thumbnail of. */
    private static void frame(File video) {
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "50");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "50");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
    }

    /** The grid reuses its first cell for the second video before the first cell's thumbnail is made. */
    private static Bitmap shownAfterReuse(GridView grid, Runnable makeThumbnails) {
        // Child 0 is the cell bound to position 0. Binding position 1 into that same cell before
        // any thumbnail task runs means the right result is the second video's bitmap, not the
        // first's.
        View cell = grid.getChildAt(0);
        grid.getAdapter().getView(1, cell, grid);
        makeThumbnails.run();
        return ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.thumbnailImageView)).getDrawable()).getBitmap();
    }

    private List<String> deletedPaths() {
        List<String> paths = new ArrayList<>();
        for (ShadowContentResolver.DeleteStatement delete : shadowOf(app().getContentResolver()).getDeleteStatements()) {
            // The first selection argument of each delete is read as the removed file's path.
            paths.add(delete.getSelectionArgs()[0]);
        }
        return paths;
    }

    private List<String> insertedPaths(Uri store) {
        List<String> paths = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement insert : shadowOf(app().getContentResolver()).getInsertStatements()) {
            // Inserts are filtered by store URI, so photo and video rows are checked separately.
            if (insert.getUri().equals(store)) {
                paths.add(insert.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
            }
        }
        return paths;
    }

    private MediaLockFragment mediaTab() {
        // Built without the unlock step; only its media tab is used.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        return main.mediaLockFragment;
    }

    /** Long-presses a cell of the grid, as a cell held by the grid. */
    private void longPress(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        new FrameLayout(app()).addView(cell);
        cell.performLongClick();
    }

    private int position(ListAdapter adapter, File file) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // Adapter items are path strings, so they are compared with getPath() and not with the
            // File.
            if (adapter.getItem(i).equals(file.getPath())) {
                return i;
            }
        }
        throw new AssertionError(file + " not listed");
    }

    @Test
    public void chosenPhotosMoveToTheHiddenFolder() throws Exception {
        File a = mediaFile("DCIM/Camera/a.jpg");
        File b = mediaFile("Pictures/b.jpg");
        Activity gallery = hide(SelectPhotosGallery.class, PHOTOS, a, b);
        assertFalse(a.exists());
        assertTrue(new File(SelectPhotosGallery.hideImage, "a.jpg").exists());
        assertTrue(new File(SelectPhotosGallery.hideImage, "b.jpg").exists());
        // Both originals left the media store, in the order they were selected.
        assertEquals(List.of(a.getPath(), b.getPath()), deletedPaths());
        ImageManager images = new ImageManager(app());
        // The hidden file's name maps back to the path it was taken from.
        assertEquals(b.getPath(), images.originalPath("b.jpg"));
        images.closeDB();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void lockWithNothingSelectedSaysSo() throws Exception {
        mediaRows(PHOTOS, mediaFile("DCIM/a.jpg"));
        AppCompatActivity photos = Robolectric.buildActivity(SelectPhotosGallery.class).setup().get();
        shadowOf(photos).clickMenuItem(R.id.lock);
        assertEquals("Select at least one photo", toast());
        mediaRows(VIDEOS, mediaFile("Movies/a.mp4"));
        AppCompatActivity videos = Robolectric.buildActivity(SelectVideosGallery.class).setup().get();
        shadowOf(videos).clickMenuItem(R.id.lock);
        assertEquals("Select at least one video", toast());
        assertFalse(photos.isFinishing() || videos.isFinishing());
    }

    @Test
    public void hiddenPhotosGoBackToTheirFolders() throws Exception {
        File a = mediaFile("DCIM/Camera/a.jpg");
        File b = mediaFile("Pictures/b.jpg");
        hide(SelectPhotosGallery.class, PHOTOS, a, b);
        // c.jpg is put straight into the hidden folder, so no original path is recorded for it.
        File unknown = new File(SelectPhotosGallery.hideImage, "c.jpg");
        assertTrue(unknown.createNewFile());

        LockedPhotos photos = mediaTab().lockedPhotos;
        GridView grid = (GridView) photos.getView().findViewById(R.id.gridview);
        ListAdapter adapter = grid.getAdapter();
        // Three items: the two hidden photos plus c.jpg.
        assertEquals(3, adapter.getCount());
        // A long press turns on selection mode and selects a.jpg. The click that follows adds
        // c.jpg, so b.jpg stays hidden.
        longPress(grid, position(adapter, new File(SelectPhotosGallery.hideImage, "a.jpg")));
        assertTrue(photos.enableSelectionMode);
        adapter.getView(position(adapter, unknown), null, grid).performClick();
        photos.addButton.performClick();
        idle(100);

        assertTrue(a.exists());
        assertFalse(b.exists());
        // With no recorded origin, c.jpg is restored to the root of external storage.
        File root = new File(Environment.getExternalStorageDirectory(), "c.jpg");
        assertTrue(root.exists());
        // Media rows come back for a.jpg and the restored c.jpg, in that order.
        assertEquals(List.of(a.getPath(), root.getPath()), insertedPaths(PHOTOS));
        // After unhiding, only b.jpg is left in the grid.
        assertEquals(1, ((GridView) photos.getView().findViewById(R.id.gridview)).getAdapter().getCount());
    }

    @Test
    public void backLeavesSelectionModeFirst() throws Exception {
        hide(SelectPhotosGallery.class, PHOTOS, mediaFile("DCIM/a.jpg"));
        MediaLockFragment media = mediaTab();
        longPress((GridView) media.lockedPhotos.getView().findViewById(R.id.gridview), 0);
        assertTrue(media.lockedPhotos.enableSelectionMode);
        // The first back press only leaves selection mode. The second finishes the activity.
        media.getActivity().onBackPressed();
        assertFalse(media.lockedPhotos.enableSelectionMode);
        assertFalse(media.getActivity().isFinishing());
        media.getActivity().onBackPressed();
        assertTrue(media.getActivity().isFinishing());
    }

    @Test
    public void fullScreenPhotoIsUnlockedBack() throws Exception {
        File a = mediaFile("DCIM/Camera/a.jpg");
        hide(SelectPhotosGallery.class, PHOTOS, a);
        LockedPhotos photos = mediaTab().lockedPhotos;
        GridView grid = (GridView) photos.getView().findViewById(R.id.gridview);
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent open = nextStarted();
        // Tapping a cell outside selection mode opens the viewer for result with request code 1.
        // The same intent is then used to build the viewer.
        assertEquals(1, shadowOf(photos.getActivity()).getNextStartedActivityForResult().requestCode);

        FullScreenImage viewer = Robolectric.buildActivity(FullScreenImage.class, open).setup().get();
        // The unlock button on the first page restores a.jpg, adds its media row, closes the
        // viewer and sets LockedPhotos.isRefresh.
        viewer.viewPager.getChildAt(0).findViewById(R.id.lyunlock).performClick();
        assertTrue(a.exists());
        assertEquals(List.of(a.getPath()), insertedPaths(PHOTOS));
        assertTrue(viewer.isFinishing());
        assertTrue(LockedPhotos.isRefresh);
    }

    @Test
    public void fullScreenPhotoIsSharedAndDeleted() throws Exception {
        hide(SelectPhotosGallery.class, PHOTOS, mediaFile("DCIM/a.jpg"), mediaFile("DCIM/b.jpg"));
        ArrayList<String> hidden = new ArrayList<>();
        hidden.add(SelectPhotosGallery.hideImage + "a.jpg");
        hidden.add(SelectPhotosGallery.hideImage + "b.jpg");
        Intent open = new Intent(app(), FullScreenImage.class).putExtra("MediaObjects", hidden).putExtra("Position", 0);
        FullScreenImage viewer = Robolectric.buildActivity(FullScreenImage.class, open).setup().get();
        View page = viewer.viewPager.getChildAt(0);
        page.findViewById(R.id.lyshare).performClick();
        // Share goes through a chooser, so the real send intent is read from EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        // Delete removes the file from the hidden folder and its page from the pager. The viewer
        // stays open with the one photo that is left.
        page.findViewById(R.id.lydelete).performClick();
        assertEquals(1, new File(SelectPhotosGallery.hideImage).listFiles().length);
        assertEquals(1, viewer.viewPager.getAdapter().getCount());
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void chosenVideosMoveToTheHiddenFolder() throws Exception {
        File a = mediaFile("Movies/a.mp4");
        File b = mediaFile("DCIM/b.mp4");
        Activity gallery = hide(SelectVideosGallery.class, VIDEOS, a, b);
        assertFalse(b.exists());
        assertTrue(new File(SelectVideosGallery.hideVideo, "a.mp4").exists());
        assertEquals(List.of(a.getPath(), b.getPath()), deletedPaths());
        VideoManager videos = new VideoManager(app());
        assertEquals(a.getPath(), videos.originalPath("a.mp4"));
        videos.closeDB();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void hiddenVideosPlayAndGoBack() throws Exception {
        File a = mediaFile("Movies/a.mp4");
        File b = mediaFile("DCIM/b.mp4");
        hide(SelectVideosGallery.class, VIDEOS, a, b);
        LockedVideos videos = mediaTab().lockedVideos;
        GridView grid = (GridView) videos.getView().findViewById(R.id.gridview1);
        ListAdapter adapter = grid.getAdapter();
        assertEquals(2, adapter.getCount());
        int hiddenB = position(adapter, new File(SelectVideosGallery.hideVideo, "b.mp4"));
        adapter.getView(hiddenB, null, grid).performClick();
        Intent play = nextStarted();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());

        // The long press selects only b.mp4, so unhiding restores it and leaves a.mp4 hidden.
        longPress(grid, hiddenB);
        videos.addButton.performClick();
        idle(100);
        assertTrue(b.exists());
        assertFalse(a.exists());
        assertEquals(List.of(b.getPath()), insertedPaths(VIDEOS));
    }

    @Test
    public void sameNamesFromTwoFoldersAreBothHidden() throws Exception {
        File a = mediaFile("DCIM/a.jpg");
        File b = mediaFile("Pictures/a.jpg");
        hide(SelectPhotosGallery.class, PHOTOS, a, b);
        String[] hidden = new File(SelectPhotosGallery.hideImage).list();
        assertEquals(2, hidden.length);
        ImageManager images = new ImageManager(app());
        assertEquals(Set.of(a.getPath(), b.getPath()), Set.of(images.originalPath(hidden[0]), images.originalPath(hidden[1])));
        images.closeDB();

        File c = mediaFile("Movies/c.mp4");
        File d = mediaFile("DCIM/c.mp4");
        hide(SelectVideosGallery.class, VIDEOS, c, d);
        hidden = new File(SelectVideosGallery.hideVideo).list();
        assertEquals(2, hidden.length);
        VideoManager videos = new VideoManager(app());
        assertEquals(Set.of(c.getPath(), d.getPath()), Set.of(videos.originalPath(hidden[0]), videos.originalPath(hidden[1])));
        videos.closeDB();
    }

    @Test
    public void videoThumbnailsLandInTheCellThatShowsThem() throws Exception {
        // Queues AsyncTasks so thumbnails are made only when runTasks() is called, after the cell
        // has been reused.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        File a = mediaFile("Movies/a.mp4");
        File b = mediaFile("DCIM/b.mp4");
        frame(a);
        frame(b);
        mediaRows(VIDEOS, a, b);
        SelectVideosGallery gallery = Robolectric.buildActivity(SelectVideosGallery.class).setup().get();
        // The cell must show the bitmap stored for b's path, proving a late thumbnail for a did
        // not overwrite it.
        Bitmap shown = shownAfterReuse((GridView) gallery.findViewById(R.id.gridview), this::runTasks);
        assertSame(gallery.bitmapArray.get(b.getPath()), shown);

        File hiddenA = new File(SelectVideosGallery.hideVideo, "a.mp4");
        File hiddenB = new File(SelectVideosGallery.hideVideo, "b.mp4");
        hiddenA.getParentFile().mkdirs();
        // The files are moved into the hidden folder by hand. Frames are registered again because
        // the shadow retriever keys them by path.
        assertTrue(a.renameTo(hiddenA) && b.renameTo(hiddenB));
        frame(hiddenA);
        frame(hiddenB);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work queued while MainActivity was built, so the locked-videos grid is filled
        // before it is read.
        runTasks();
        LockedVideos videos = main.mediaLockFragment.lockedVideos;
        GridView grid = (GridView) videos.getView().findViewById(R.id.gridview1);
        shown = shownAfterReuse(grid, this::runTasks);
        // Item 1 is the path whose thumbnail the reused cell should now show.
        assertSame(videos.bitmapArray.get((String) grid.getAdapter().getItem(1)), shown);
    }

    @Test
    public void unhidingGoesOnWhenTheAppIsLeft() throws Exception {
        File a = mediaFile("DCIM/a.jpg");
        File b = mediaFile("Movies/b.mp4");
        hide(SelectPhotosGallery.class, PHOTOS, a);
        hide(SelectVideosGallery.class, VIDEOS, b);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        MediaLockFragment media = main.get().mediaLockFragment;
        // Queuing starts only after the tab is built, so only the unhide work is held back.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        longPress((GridView) media.lockedPhotos.getView().findViewById(R.id.gridview), 0);
        media.lockedPhotos.addButton.performClick();
        longPress((GridView) media.lockedVideos.getView().findViewById(R.id.gridview1), 0);
        media.lockedVideos.addButton.performClick();
        // The activity is destroyed before the queued unhides run, and both files are still
        // restored and the videos toast is still shown.
        main.pause().stop().destroy();
        runTasks();
        assertTrue(a.exists());
        assertTrue(b.exists());
        assertEquals(List.of(a.getPath()), insertedPaths(PHOTOS));
        assertEquals("Videos unhidden done", toast());
    }
}
