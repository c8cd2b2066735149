/*
 * Renders the final onboarding page. onBind shows the OBEndItem's image and wires the button to
 * post an OBEndEvent on the default EventBus. onUnbind removes that listener when the holder is
 * recycled.
 */
package com.zenvivik.vassistant.ui.recyclerview.onboarding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.zenvivik.ui.widget.button.VButton2;
import com.zenvivik.vassistant.R;
import com.zenvivik.vassistant.bean.item.BaseOBItem;
import com.zenvivik.vassistant.bean.item.OBEndItem;

import org.greenrobot.eventbus.EventBus;

public class OBEndViewHolder extends BaseObViewHolder {
	private final AppCompatImageView ivImage;
	private final VButton2 button;

	public OBEndViewHolder(@NonNull View itemView) {
		super(itemView);
		this.ivImage = itemView.findViewById(R.id.iv_image);
		this.button = itemView.findViewById(R.id.btn_explore);
	}

	@Override
	protected void onBind(BaseOBItem item) {
		// For an item that is not an OBEndItem, the image and click listener stay as they were;
		// only the title set by the base class changes.
		if (item instanceof OBEndItem) {
			OBEndItem obEndItem = (OBEndItem) item;
			ivImage.setImageBitmap(obEndItem.getImage());
			button.setOnClickListener(v -> EventBus.getDefault().post(new OBEndEvent()));
		}
	}

	@Override
	protected void onUnbind() {
		button.setOnClickListener(null);
	}
}
