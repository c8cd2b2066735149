/*
 * Shows tutorial pages from a list the adapter owns. setList replaces the list contents and
 * triggers a full redraw. onCreateViewHolder inflates page_tutorial, and onBindViewHolder copies
 * each TutorialItem's title, hint, gesture text and gesture drawable into the cached views.
 * Callers hand items in through setList rather than sharing a reference to their own list.
 */
package com.zenvivik.vassistant.ui.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvivik.vassistant.R;
import com.zenvivik.vassistant.bean.item.TutorialItem;

import java.util.ArrayList;
import java.util.List;

public class TutorialAdapter extends RecyclerView.Adapter<TutorialAdapter.TutorialViewHolder> {
  /**
   * Adapter-owned copy of the items; its size is the item count and its order is the page order.
   */
  private final List<TutorialItem> mList = new ArrayList<>();

  @NonNull
  @Override
  public TutorialViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_tutorial, parent, false);
    return new TutorialViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(@NonNull TutorialViewHolder holder, int position) {
    TutorialItem item = mList.get(position);
    holder.tvTitle.setText(item.getTitle());
    holder.tvHint.setText(item.getHint());
    holder.tvGesture.setText(item.getGestureText());
    holder.ivGesture.setImageDrawable(item.getGestureIcon());
  }

  @Override
  public int getItemCount() {
    return mList.size();
  }

  /**
   * A null list empties the pages rather than failing; a full data-set notification is used
   * because the new contents may differ in any way.
   */
  public void setList(List<TutorialItem> list) {
    mList.clear();
    if (list != null) {
      mList.addAll(list);
    }
    notifyDataSetChanged();
  }

  /**
   * Looks up the four child views once per holder, so binding does no repeated view searches.
   */
  public static class TutorialViewHolder extends RecyclerView.ViewHolder {
    public final AppCompatTextView tvTitle;
    public final AppCompatTextView tvHint;
    public final AppCompatImageView ivGesture;
    public final AppCompatTextView tvGesture;

    public TutorialViewHolder(@NonNull View itemView) {
      super(itemView);
      this.tvTitle = itemView.findViewById(R.id.tv_title);
      this.tvHint = itemView.findViewById(R.id.tv_hint);
      this.ivGesture = itemView.findViewById(R.id.iv_gesture);
      this.tvGesture = itemView.findViewById(R.id.tv_gesture);
    }
  }
}
