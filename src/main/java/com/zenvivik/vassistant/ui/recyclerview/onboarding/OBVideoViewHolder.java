/*
 * Renders a video onboarding page. onBind tags the player view with the item's position and binds
 * its URI. The page-selection hooks and the resume and pause callbacks from OBAdapter's payloads
 * resume or pause that player. onUnbind clears the player's stored media item and position tag
 * when the holder is recycled.
 */
package com.zenvivik.vassistant.ui.recyclerview.onboarding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.zenvivik.vassistant.R;
import com.zenvivik.vassistant.bean.item.BaseOBItem;
import com.zenvivik.vassistant.bean.item.OBVideoItem;

public class OBVideoViewHolder extends BaseObViewHolder {
	public final OBPlayerView playerView;
	private final AppCompatTextView tvContent;
	private final AppCompatImageView ivBeta;

	public OBVideoViewHolder(@NonNull View itemView) {
		super(itemView);
		this.playerView = itemView.findViewById(R.id.player_view);
		this.tvContent = itemView.findViewById(R.id.tv_content);
		this.ivBeta = itemView.findViewById(R.id.iv_beta);
	}

	@Override
	protected void onBind(BaseOBItem item) {
		if (item instanceof OBVideoItem) {
			OBVideoItem obVideoItem = (OBVideoItem) item;

			// The position tag is set before bind, so the log line in bind reports this page.
			playerView.setTag(R.id.position, obVideoItem.getPosition());
			playerView.bind(obVideoItem.getUri());
		}
		tvContent.setText(item.getContent());
		ivBeta.setVisibility(item.isBeta() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onUnbind() {
		playerView.unbind();
	}

	@Override
	public void onPageSelected() {
		if (playerView != null) {
			playerView.resume();
		}
	}

	@Override
	public void onPageDeselected() {
		if (playerView != null) {
			playerView.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		playerView.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		playerView.pause();
	}
}
