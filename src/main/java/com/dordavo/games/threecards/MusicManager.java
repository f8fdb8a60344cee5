/*
 * Holds one shared looping MediaPlayer: start creates it on first use or resumes it, pause keeps
 * its position, and release frees it so the next start builds a new one.
 */
package com.dordavo.games.threecards;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * The background music: start plays it looping, or resumes it where it was paused.
 */
public class MusicManager {

	private static final int[] MUSIC = { R.raw.menu };
	private static MediaPlayer player;

	public static void start(Context context, int music) {
		if (player == null) {
			// Only index 0 exists in MUSIC; a null from create leaves player null, so a later
			// start tries again.
			player = MediaPlayer.create(context, MUSIC[music]);
			if (player == null) {
				return;
			}
			player.setLooping(true);
		}
		if (!player.isPlaying()) {
			player.start();
		}
	}

	public static void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public static void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
