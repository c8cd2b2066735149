/*
 * Binds a list of PadModeItem entries to title rows and reports row clicks with the item and its
 * position. setList replaces the contents and redraws every row. Each row's click handler looks up
 * the item at click time, so a recycled row reports the item it currently shows.
 */
package com.zenvivik.bleclient.ui.widget.mode;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvivik.bleclient.R;
import com.zenvivik.bleclient.bean.item.PadModeItem;

import java.util.ArrayList;
import java.util.List;

public class ModeMenuAdapter extends RecyclerView.Adapter<ModeMenuAdapter.RemoteModeViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(@NonNull PadModeItem item, int position);
    }

    public static class RemoteModeViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView tvTitle;

        public RemoteModeViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
        }

        public AppCompatTextView getTvTitle() {
            return tvTitle;
        }
    }

    private final List<PadModeItem> mList = new ArrayList<>();

    private OnItemClickListener mOnItemClickListener;

    @NonNull
    @Override
    public RemoteModeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blec_item_mode, parent, false);
        RemoteModeViewHolder holder = new RemoteModeViewHolder(view);
        // Attached once per holder rather than on every bind; the position is read only when the
        // click happens.
        view.setOnClickListener((v) -> {
            if (mOnItemClickListener != null) {
                int position = holder.getBindingAdapterPosition();
                // NO_POSITION is reported while the row is being removed or the data awaits a
                // relayout, so such clicks are dropped instead of indexing the list with -1.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                mOnItemClickListener.onItemClick(mList.get(position), position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RemoteModeViewHolder holder, int position) {
        PadModeItem item = mList.get(position);
        if (item != null) {
            holder.getTvTitle().setText(item.getName());
        }
    }

    public List<PadModeItem> getList() {
        return mList;
    }

    /**
     * The incoming list is copied into the internal one, so later changes to the caller's list
     * have no effect; null leaves the menu empty, and the full notify rebinds every row.
     */
    public void setList(List<PadModeItem> data) {
        mList.clear();
        if (data != null) {
            mList.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
