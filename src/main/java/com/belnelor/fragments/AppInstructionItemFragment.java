/*
 * Displays one instruction image, loaded from a URL, as a pager page, and hides the
 * make-appointment button except on first launch. setUrl and setIsFirstLaunch must be called
 * before initViews, since the image and the button are set up there.
 */
package com.belnelor.fragments;

import android.view.View;
import android.widget.ImageView;

import com.belnelor.napa.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AppInstructionItemFragment extends NapaBaseFragment {

    boolean isFirstLaunch;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    String mUrl;
    View parent;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_app_instruction_screen_slide_item;
    }

    @Override
    public void initViews(View parent) {
        super.initViews(parent);
        this.parent = parent;
        imageLoader = ImageLoader.getInstance();
        // Without caching options, the image is fetched again each time the page view is rebuilt.
        options = new DisplayImageOptions.Builder().considerExifParams(true).build();
        ImageView img = (ImageView) this.parent.findViewById(R.id.viewpager_image);
        imageLoader.displayImage(mUrl, img, options);
        if (!isFirstLaunch) {
            this.parent.findViewById(R.id.btn_special_make_appoint).setVisibility(View.GONE);
        }
    }

    public void setIsFirstLaunch(boolean isFirstLaunch) {
        this.isFirstLaunch = isFirstLaunch;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

}
