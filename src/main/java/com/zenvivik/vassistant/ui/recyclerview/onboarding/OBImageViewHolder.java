/*
 * Renders an image onboarding page. The bitmap comes only from an OBImageItem, while the content
 * text and beta badge come from any BaseOBItem. Nothing is released on unbind, since this holder
 * keeps no per-item listeners or players.
 */
package com.zenvivik.vassistant.ui.recyclerview.onboarding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.zenvivik.vassistant.R;
import com.zenvivik.vassistant.bean.item.BaseOBItem;
import com.zenvivik.vassistant.bean.item.OBImageItem;

public class OBImageViewHolder extends BaseObViewHolder {
	private final AppCompatImageView ivImage;
	private final AppCompatTextView tvContent;
	private final AppCompatImageView ivBeta;

	public OBImageViewHolder(@NonNull View itemView) {
		super(itemView);
		this.ivImage = itemView.findViewById(R.id.iv_image);
		this.tvContent = itemView.findViewById(R.id.tv_content);
		this.ivBeta = itemView.findViewById(R.id.iv_beta);
	}

	@Override
	protected void onBind(BaseOBItem item) {
		if (item instanceof OBImageItem) {
			OBImageItem obImageItem = (OBImageItem) item;
			ivImage.setImageBitmap(obImageItem.getImage());
		}
		tvContent.setText(item.getContent());
		// Visibility is set whether or not the item is beta, so a recycled holder never keeps the
		// previous page's badge.
		ivBeta.setVisibility(item.isBeta() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onUnbind() {
	}
}
