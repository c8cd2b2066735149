/*
 * Base holder for onboarding pages. bind sets the shared title and then delegates to the
 * subclass's onBind, and unbind delegates to onUnbind. The page and lifecycle hooks do nothing by
 * default, so each subclass overrides only the ones it needs, and every page type gets the same
 * title handling.
 */
package com.zenvivik.vassistant.ui.recyclerview.onboarding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvivik.vassistant.R;
import com.zenvivik.vassistant.bean.item.BaseOBItem;

public abstract class BaseObViewHolder extends RecyclerView.ViewHolder {
	private final AppCompatTextView tvTitle;

	public BaseObViewHolder(@NonNull View itemView) {
		super(itemView);
		this.tvTitle = itemView.findViewById(R.id.tv_title);
	}

	public void bind(BaseOBItem item) {
		tvTitle.setText(item.getTitle());
		onBind(item);
	}

	public void unbind() {
		onUnbind();
	}

	protected abstract void onBind(BaseOBItem item);

	protected abstract void onUnbind();

	public void onPageSelected() {
	}

	public void onPageDeselected() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
