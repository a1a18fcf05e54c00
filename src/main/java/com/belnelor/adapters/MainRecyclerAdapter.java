/*
 * Builds a vertical list of titled rows, where each row holds its own horizontal RecyclerView of
 * one UserGuideInfo's children. onBindViewHolder gives each bound row a new horizontal
 * LinearLayoutManager and a fresh RowRecyclerAdapter built from that entry's childrenList. The
 * shared fragment helper and context are passed through to that adapter.
 */
package com.belnelor.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnelor.bo.UserGuideChildrenInfo;
import com.belnelor.bo.UserGuideInfo;
import com.belnelor.fragments.NapaBaseFragment;
import com.belnelor.napa.R;

import java.util.ArrayList;

public class MainRecyclerAdapter extends
		RecyclerView.Adapter<MainRecyclerAdapter.ViewHolder> {
	private ArrayList<UserGuideInfo> mRows;
	Context mContext;
	static class ViewHolder extends RecyclerView.ViewHolder {
		public RecyclerView mRecyclerViewRow;
		public TextView tvTitle;

		public ViewHolder(View itemView) {
			super(itemView);
			mRecyclerViewRow = (RecyclerView) itemView
					.findViewById(R.id.recyclerView_row);
			tvTitle = (TextView) itemView.findViewById(R.id.title);
		}
	}

	NapaBaseFragment.FragmentHelper mHelper;
	public MainRecyclerAdapter(NapaBaseFragment.FragmentHelper fragmentHelper, ArrayList<UserGuideInfo> arrayList, Context context) {
		this.mContext = context;
		this.mRows = arrayList;
		
		this.mHelper = fragmentHelper;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with the parent and false takes the layout params from the RecyclerView while
		// leaving the attaching to it.
		View view = layoutInflater.inflate(R.layout.row, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// ViewHolders are recycled across positions, so a new layout manager and adapter are set
		// on every bind, replacing those left from the previous position.
		ArrayList<UserGuideChildrenInfo> columns = mRows.get(position).childrenList;
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,
				LinearLayoutManager.HORIZONTAL, false);
		holder.mRecyclerViewRow.setLayoutManager(layoutManager);
		// Tells the inner RecyclerView that adapter changes will not alter its own size.
		holder.mRecyclerViewRow.setHasFixedSize(true);

		RowRecyclerAdapter rowRecyclerAdapter = new RowRecyclerAdapter(mHelper, mContext,
				columns);
		holder.mRecyclerViewRow.setAdapter(rowRecyclerAdapter);
		holder.tvTitle.setText(mRows.get(position).name);
	}

	@Override
	public int getItemCount() {
		return mRows.size();
	}
	public static final String LOGTAG = "Motorline";
}
