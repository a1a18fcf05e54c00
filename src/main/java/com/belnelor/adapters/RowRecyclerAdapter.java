/*
 * Builds the cards of a user-guide row in a RecyclerView, each with an image loaded by Picasso and
 * a title. Tapping an image opens a swipe fragment through the supplied fragment helper, but only
 * when that item has at least one image.
 */
package com.belnelor.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelor.bo.UserGuideChildrenInfo;
import com.belnelor.fragments.NapaBaseFragment;
import com.belnelor.fragments.UserGuideSwipeFragment;
import com.belnelor.napa.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RowRecyclerAdapter extends RecyclerView.Adapter<RowRecyclerAdapter.ViewHolder>
{
    private ArrayList<UserGuideChildrenInfo> mItems;
    Context mContext;
    /**
     * The host's helper, used to hide the header and footer and to push the swipe fragment.
     */
    NapaBaseFragment.FragmentHelper mHelper;

    public RowRecyclerAdapter(NapaBaseFragment.FragmentHelper helper,Context context, ArrayList<UserGuideChildrenInfo> items)
    {
        mContext = context;
        mItems = items;
        mHelper=helper;
    }

    @Override
    public int getItemCount()
    {
        return mItems.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int i)
    {
        final UserGuideChildrenInfo item = mItems.get(i);
        // Picasso loads the image from filepath in the background and fills the recycled ImageView
        // when it is ready.
        Picasso.with(mContext).load(item.filepath).into(vh.mImageView);
        vh.mTextView.setText(item.name);
        // The click handler captures this position's item, so a recycled holder always opens the
        // item it was last bound to.
        vh.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items with a null or empty imagesList ignore the tap, so no empty swipe screen
                // is opened.
                if(item.imagesList!=null
                        && item.imagesList.size()>0){
                    // The header and footer are hidden before the swipe fragment is added, and
                    // setData is called before it is shown.
                    mHelper.hideHeaderFooter();
                    UserGuideSwipeFragment swipeFragment=new UserGuideSwipeFragment();
                    swipeFragment.setData(item);
                    mHelper.addFragment(swipeFragment, null, false);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i)
    {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // The row is inflated with parent but not attached (false), which RecyclerView requires
        // while still applying the parent's layout params.
        final View view = inflater.inflate(R.layout.item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Caches the image and title views, so binding does not repeat the findViewById lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder
    {
        public View rootView;
        public ImageView mImageView;
        public TextView mTextView;

        public ViewHolder(View itemView)
        {
            super(itemView);
            rootView = itemView;
            mImageView = (ImageView) itemView.findViewById(R.id.image);
            mTextView = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
