/*
 * Shows four fragment pages, titled Apps, Media, Settings and About, in a ViewPager with a tab
 * strip above it. The static isNavigated flag links this screen's lifecycle to the others.
 * onResume clears the flag, and onStop finishes the activity unless some screen set the flag
 * first, so leaving the app any other way closes this screen. onActivityResult sets the flag and
 * restarts at PasswordLock when request 1, 2 or 15 returns RESULT_OK. A back press goes to the
 * media fragment while its photo or video grid is in selection mode.
 */
package com.edu.gujratseva.UI;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.edu.gujratseva.R;
import com.edu.gujratseva.Utils.PagerAdapterWithTitle;
import com.edu.gujratseva.Utils.PagerSlidingTabStrip;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    // Set by a screen before it opens another one, so that onStop does not lock the app.
    public static boolean isNavigated;
    MediaLockFragment mediaLockFragment;
    /**
     * The order must match the fragments list built in onCreate, because PagerAdapterWithTitle
     * gives page i the title titles[i].
     */
    String[] titles = new String[]{"Apps", "Media", "Settings", "About"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mediaLockFragment = new MediaLockFragment();
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new AppListView());
        fragments.add(mediaLockFragment);
        fragments.add(new SettingFragment());
        fragments.add(new AboutusFragment());

        ViewPager viewPager = findViewById(R.id.mainPager);
        viewPager.setAdapter(new PagerAdapterWithTitle(getSupportFragmentManager(), fragments, titles));
        // With four pages, a limit of 3 keeps every page alive whichever one is shown, so no
        // fragment, mediaLockFragment included, is torn down by swiping.
        viewPager.setOffscreenPageLimit(3);
        PagerSlidingTabStrip tabsStrip = findViewById(R.id.mainTabs);
        // setViewPager builds one tab per adapter page, so it must come after setAdapter, and the
        // colour and typeface calls below only reach tabs that already exist.
        tabsStrip.setViewPager(viewPager);
        tabsStrip.setTextColor(R.color.setting_font_color);
        tabsStrip.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"), Typeface.NORMAL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every return to the front, so each later move away must set it again to avoid
        // the finish in onStop.
        isNavigated = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Example: pressing Home leaves the flag false, so the activity finishes and the app must
        // be unlocked again on return.
        if (!isNavigated) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // lockedPhotos is null until the media fragment has built it; only lockedPhotos is checked
        // for null.
        if (mediaLockFragment.lockedPhotos != null && (mediaLockFragment.lockedPhotos.enableSelectionMode
                || mediaLockFragment.lockedVideos.enableSelectionMode)) {
            mediaLockFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    // The photo, video and security question screens give RESULT_OK when the user left the app.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flag is set first so that this activity's own onStop, which follows startActivity,
        // counts as navigation; finish then closes it outright.
        if ((requestCode == 1 || requestCode == 2 || requestCode == 15) && resultCode == RESULT_OK) {
            isNavigated = true;
            startActivity(new Intent(this, PasswordLock.class));
            finish();
        }
    }
}
