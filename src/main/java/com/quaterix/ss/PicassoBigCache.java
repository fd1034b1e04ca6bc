package com.quaterix.ss;

import android.content.Context;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

/** One Picasso for the whole app, with a memory cache of a quarter of the heap. */
public enum PicassoBigCache {
	INSTANCE;

	private Picasso picasso;

	/**
	 * synchronized so two threads calling at once build only one instance.
	 */
	public synchronized Picasso getPicassoBigCache(Context context) {
		if (picasso == null) {
			// The application context keeps no activity alive; with a 256 MB heap limit the cache
			// holds 64 MB.
			picasso = new Picasso.Builder(context.getApplicationContext())
					.memoryCache(new LruCache((int) (Runtime.getRuntime().maxMemory() / 4)))
					.build();
		}
		return picasso;
	}
}
