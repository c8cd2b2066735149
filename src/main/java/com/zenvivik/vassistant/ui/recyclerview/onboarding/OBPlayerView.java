/*
 * A PlayerView that owns its own looping ExoPlayer. The player is created on attach or on the
 * first bind, released and dropped on detach, and re-created with the last bound media item on the
 * next attach. bind sets and prepares a URI without starting playback. resume and pause start and
 * stop playback when the page is shown or hidden, and unbind forgets the media item and the
 * position tag.
 */
package com.zenvivik.vassistant.ui.recyclerview.onboarding;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.zenvivik.vassistant.R;

public class OBPlayerView extends PlayerView {
	public final static String TAG = "OBPlayerView";
	private ExoPlayer mPlayer;
	/**
	 * Last bound media item, kept so init can restore it after a detach has released the player.
	 */
	private MediaItem mMediaItem;

	public OBPlayerView(Context context) {
		this(context, null);
	}

	public OBPlayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OBPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.d(TAG, "onAttachedToWindow: " + getTag());
		if (mPlayer == null) {
			init();
		}
	}

	public void init() {
		mPlayer = new ExoPlayer.Builder(getContext()).build();
		mPlayer.setRepeatMode(ExoPlayer.REPEAT_MODE_ONE);
		// Prepared players stay paused until resume calls play, so pages that are bound but not
		// shown stay silent.
		mPlayer.setPlayWhenReady(false);
		setPlayer(mPlayer);

		// restore the already bound media item when the player is re-created
		if (mMediaItem != null) {
			mPlayer.setMediaItem(mMediaItem);
			mPlayer.prepare();
		}
	}

	public void bind(Uri uri) {
		Log.d(TAG, "bind: " + getTag(R.id.position));

		if (mPlayer == null) {
			init();
		}

		mMediaItem = MediaItem.fromUri(uri);
		mPlayer.setMediaItem(mMediaItem);
		mPlayer.prepare();
	}

	public void unbind() {
		Log.d(TAG, "unbind: " + getTag(R.id.position));

		mMediaItem = null;
		setTag(R.id.position, null);
	}

	public void resume() {
		Log.d(TAG, "resume: " + getTag());
		onResume();
		if (mPlayer != null) {
			mPlayer.play();
		}
	}

	public void pause() {
		Log.d(TAG, "pause: " + getTag());
		onPause();
		if (mPlayer != null) {
			mPlayer.pause();
		}
	}

	/**
	 * The player is stopped before release and then nulled, so the next attach or bind builds a
	 * new one.
	 */
	private void release() {
		Log.d(TAG, "release: " + getTag());
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.d(TAG, "onDetachedFromWindow: " + getTag());
		release();
	}
}
