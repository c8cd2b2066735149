/*
 * Drives onboarding pages inside a ViewPager2. Item types 1, 2 and 3 from getItemViewType choose
 * the image, video or end holder, and full binds go through BaseObViewHolder.bind. Lifecycle
 * changes travel as OBPayLoad partial-update payloads: onPageSelected, onPageDeselected, onResume
 * and onPause send ON_RESUME or ON_PAUSE, and the payload overload of onBindViewHolder turns each
 * payload into the matching holder callback instead of rebinding. Recycling calls unbind so
 * holders drop per-item state.
 */
package com.zenvivik.vassistant.ui.recyclerview.onboarding;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zenvivik.vassistant.R;
import com.zenvivik.vassistant.bean.item.BaseOBItem;

import java.util.ArrayList;
import java.util.List;

public class OBAdapter extends RecyclerView.Adapter<BaseObViewHolder> {
	public static final String TAG = "OBAdapter";

	private final List<BaseOBItem> mList = new ArrayList<>();
	/**
	 * The pager's first child is treated as its internal RecyclerView, which is used to check
	 * layout state and to post deferred notifications.
	 */
	private final ViewPager2 mViewPager;

	public OBAdapter(ViewPager2 viewPager) {
		this.mViewPager = viewPager;
	}

	@NonNull
	@Override
	public BaseObViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView;
		// 1: image page, 2: video page, 3: end page
		switch (viewType) {
			case 1:
				itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_ob_image, parent, false);
				return new OBImageViewHolder(itemView);
			case 2:
				itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_ob_video, parent, false);
				return new OBVideoViewHolder(itemView);
			case 3:
				itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_ob_end, parent, false);
				return new OBEndViewHolder(itemView);
			default:
				// An item whose getItemType returns anything other than 1, 2 or 3 makes view
				// creation fail here.
				throw new IllegalArgumentException("viewType not available: " + viewType);
		}
	}

	@Override
	public void onBindViewHolder(@NonNull BaseObViewHolder holder, int position) {
		holder.bind(mList.get(position));
	}

	@Override
	public void onBindViewHolder(@NonNull BaseObViewHolder holder, int position, @NonNull List<Object> payloads) {
		// No payloads means a full rebind; the super call routes to the two-argument
		// onBindViewHolder, which calls bind.
		if (payloads.isEmpty()) {
			super.onBindViewHolder(holder, position, payloads);
			return;
		}

		for (Object payload : payloads) {
			// RecyclerView can merge several payloads into one list, so each is handled in order.
			// For example, a pause and then a resume for the same position give onPause and then
			// onResume. Payloads of other types are ignored.
			if (!(payload instanceof OBPayLoad)) {
				continue;
			}

			switch (((OBPayLoad) payload).getState()) {
				case OBPayLoad.STATE_ON_RESUME:
					holder.onResume();
					break;
				case OBPayLoad.STATE_ON_PAUSE:
					holder.onPause();
					break;
				case OBPayLoad.STATE_ON_DESTROY:
					holder.onDestroy();
					break;
			}
		}
	}

	@Override
	public void onViewRecycled(@NonNull BaseObViewHolder holder) {
		super.onViewRecycled(holder);
		holder.unbind();
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	@Override
	public int getItemViewType(int position) {
		return mList.get(position).getItemType();
	}

	public void setList(List<BaseOBItem> list) {
		mList.clear();
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	public List<BaseOBItem> getList() {
		return mList;
	}

	public void onPageSelected(int position) {
		// RecyclerView rejects change notifications while it is computing layout, so during a
		// layout pass the notification is posted to run after it.
		if (isLayoutBusy()) {
			mViewPager.post(() -> notifyItemChanged(position, OBPayLoad.ON_RESUME));
		} else {
			notifyItemChanged(position, OBPayLoad.ON_RESUME);
		}
	}

	public void onPageDeselected(int position) {
		if (isLayoutBusy()) {
			mViewPager.post(() -> notifyItemChanged(position, OBPayLoad.ON_PAUSE));
		} else {
			notifyItemChanged(position, OBPayLoad.ON_PAUSE);
		}
	}

	public void onResume() {
		Log.d(TAG, "onResume");
		// This covers every position, so each bound video page starts playing, not only the
		// current one; image and end holders ignore the payload through the empty default hooks.
		notifyItemRangeChanged(0, mList.size(), OBPayLoad.ON_RESUME);
	}

	public void onPause() {
		Log.d(TAG, "onPause");
		notifyItemRangeChanged(0, mList.size(), OBPayLoad.ON_PAUSE);
	}

	private OBPlayerView findPlayerView(int position) {
		RecyclerView recyclerView = ((RecyclerView) mViewPager.getChildAt(0));
		if (recyclerView.getLayoutManager() != null) {
			View view = recyclerView.getLayoutManager().findViewByPosition(position);
			if (view != null) {
				return view.findViewById(R.id.player_view);
			}
		}
		return null;
	}

	private boolean isLayoutBusy() {
		RecyclerView recyclerView = ((RecyclerView) mViewPager.getChildAt(0));
		return recyclerView.isInLayout() || recyclerView.isComputingLayout();
	}
}
