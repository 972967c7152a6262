/*
 * Picks a live wallpaper engine for the file whose path is kept in the app's shared preferences. A
 * GIF is decoded once and redrawn on a timer; any other file plays in a looping MediaPlayer; a
 * missing or unreadable file gets the plain engine. The choice is made each time the system asks
 * for an engine.
 */
package com.mimenia.cinemagraph.pro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class GIFWallpaperService extends WallpaperService {
	/**
	 * Playback position in milliseconds, taken when a video surface goes away; static, so it
	 * outlives the engine.
	 */
	protected static int savedPosition;
	String path;
	String extension;

	@Override
	public Engine onCreateEngine() {
		path = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString("path", null);
		// With no saved file, or one that cannot be read, the engine draws nothing.
		if (path == null || !new File(path).canRead())
			return new Engine();
		// The extension follows the last dot, so "clip.GIF" gives "GIF", which is matched without
		// regard to case; a name with no dot is not a GIF.
		extension = path.substring(path.lastIndexOf(".") + 1);
		if (extension.equalsIgnoreCase("gif")) try {
			return new GifEngine();
		} catch (IOException e) {
			e.printStackTrace();
		}
		else
			return new VideoEngine();
		// Reached only when the GIF file could not be read or decoded.
		return new Engine();
	}

	class VideoEngine extends Engine {

		private final String TAG = VideoEngine.class.getSimpleName();
		private final MediaPlayer player;

		public VideoEngine() {
			super();
			Log.i(TAG, "( VideoEngine )");
			// The player is prepared here from the stored path; playback starts only once a
			// surface exists.
			player = MediaPlayer.create(getBaseContext(), Uri.parse(path));
			player.setLooping(true);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			Log.i(TAG, "onSurfaceCreated");
			player.setSurface(holder.getSurface());
			player.start();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			Log.i(TAG, "( INativeWallpaperEngine ): onSurfaceDestroyed");
			// The position must be read before reset and release, after which the player cannot
			// report it.
			savedPosition = player.getCurrentPosition();
			player.reset();
			player.release();
		}

	}

	class GifEngine extends Engine {
		private Movie movie;
		private FileInputStream movieStream;
		private int duration;
		private int surfaceHeight;
		float scale;
		/**
		 * Milliseconds into the animation passed to Movie.setTime; -1 until the first frame is
		 * drawn.
		 */
		int frameTime;
		long startTime;
		float scaleX;
		float scaleY;
		private Runnable frameRunnable;

		public GifEngine() throws IOException {
			super();
			movieStream = new FileInputStream(path);
			if (movieStream == null) {
				throw new IOException("Unable to open R.raw.hand");
			}

			try {
				movie = Movie.decodeStream(movieStream);
				if (movie == null) {
					throw new IOException("Unable to decode " + path);
				}
				// Length of one loop in milliseconds; updateFrameTime holds the first frame when
				// this is 0.
				duration = movie.duration();
			} finally {
				movieStream.close();
			}

			// -1 marks that the animation has not started yet
			frameTime = -1;

			frameRunnable = new Runnable() {
				public void run() {
					renderFrame();
				}
			};
		}

		void drawFrame(Canvas canvas) {
			canvas.save();
			canvas.scale(scaleX, scaleY);
			movie.setTime(frameTime);
			movie.draw(canvas, 0, 0);
			canvas.restore();
		}

		/**
		 * Advances the clock, draws if a canvas can be locked, then reschedules itself; a null
		 * canvas skips drawing but not scheduling.
		 */
		void renderFrame() {
			updateFrameTime();
			Canvas canvas = null;
			SurfaceHolder surfaceHolder = getSurfaceHolder();
			try {
				canvas = surfaceHolder.lockCanvas();
				if (canvas != null) {
					drawFrame(canvas);
				}
			} finally {
				if (canvas != null) {
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}

			// Removing pending posts first keeps a single frame callback queued, since surface,
			// offset and visibility changes also call renderFrame directly.
			mainHandler.removeCallbacks(frameRunnable);
			if (isVisible()) {
				mainHandler.postDelayed(frameRunnable, 40);
			}
		}

		void updateFrameTime() {
			if (frameTime == -1) {
				frameTime = 0;
				startTime = SystemClock.uptimeMillis();
			} else if (duration > 0) {
				// The modulo wraps elapsed time into the loop: with a 1000 ms GIF, 2350 ms after
				// start gives frame time 350.
				frameTime = (int) ((SystemClock.uptimeMillis() - startTime) % duration);
			} else {
				frameTime = 0;
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mainHandler.removeCallbacks(frameRunnable);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
			renderFrame();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			surfaceHeight = width;
			// A 1080 by 1920 surface with a 540 by 960 GIF gives scaleX 2 and scaleY 2; unequal
			// ratios stretch the image.
			scaleX = width * 1.0f / (movie.width() * 1.0f);
			scaleY = height * 1.0f / (movie.height() * 1.0f);
			scale = Math.min(width * 1.0f / movie.width(), height * 1.0f / movie.height());
			renderFrame();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible) {
				renderFrame();
			} else {
				mainHandler.removeCallbacks(frameRunnable);
			}
		}
	}

	/**
	 * Bound to the looper of the thread that loads the class and shared by all GIF engines.
	 */
	static final Handler mainHandler = new Handler();
}
