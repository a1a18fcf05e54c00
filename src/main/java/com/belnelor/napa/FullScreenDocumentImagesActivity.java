/*
 * Shows a list of DocumentImage objects full screen in a ViewPager, with one pinch-zoom fragment
 * per page. The list comes from the intent extra "data"; when that extra is missing or null, the
 * activity finishes at once. An optional "position" extra chooses the starting page only when it
 * lies between 0 and size-1. For example, position 3 with three images is ignored and page 0 is
 * shown.
 */
package com.belnelor.napa;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.belnelor.bo.DocumentImage;
import com.belnelor.fragments.PinchZoomImageFragment;

import java.util.ArrayList;

public class FullScreenDocumentImagesActivity extends FragmentActivity {

    // Returns a PinchZoomImageFragment for each document image.
    ScreenSlidePagerAdapter adapter;
    ViewPager mViewPager;
    ArrayList<DocumentImage> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_vehicle_documents);
        mViewPager = (ViewPager)findViewById(R.id.pager);
        Bundle args = getIntent().getExtras();
        if (args != null && args.containsKey("data")) {
            images = (ArrayList<DocumentImage>)args.getSerializable("data");
            if (images == null ) {
                finish();
                return;
            }
            adapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), images);
            mViewPager.setAdapter(adapter);
            if (args.containsKey("position")) {
                if (args.getInt("position") >= 0 && args.getInt("position") < images.size()) {
                    mViewPager.setCurrentItem(args.getInt("position"));
                }
            }
        } else {
            finish();
        }
    }
    
    /**
     * FragmentStatePagerAdapter keeps fragments only for pages near the current one and saves the
     * state of the rest, so getItem may build a new fragment for the same index more than once.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        ArrayList<DocumentImage> images = null;

        public ScreenSlidePagerAdapter(FragmentManager fm, ArrayList<DocumentImage> images) {
            super(fm);
            this.images = images;
        }

        @Override
        public Fragment getItem(int i) {
            PinchZoomImageFragment fragment = new PinchZoomImageFragment();
            fragment.setDocument(images.get(i));
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count follows the list size, so an empty list gives an empty pager.
            return images.size();
        }
    }
}
