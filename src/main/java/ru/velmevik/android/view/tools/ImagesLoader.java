/*
 * Caches remote pictures as files under the app's cache directory and shows them in ImageViews.
 * loadImage tags the view with the URL and either shows a cached file at once or downloads on a
 * two-thread pool. After a download it posts back to the main thread, where a tag check drops
 * results meant for a view that has since been reused. One instance is shared per application
 * context through getDefaultImagesLoader.
 */
package ru.velmevik.android.view.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.velmevik.android.R;
import ru.velmevik.android.api.RJHostsFactory;

/**
 * Downloads pictures in the background into the app's cache and shows them. A server-relative link
 * is resolved against the image server.
 */
public class ImagesLoader {

	private static final String TAG = "VELMEVIK";

	private static ImagesLoader defaultLoader;

	private final Context context;

	private final File cacheDir;

	private final ExecutorService executor = Executors.newFixedThreadPool(2);

	private final Handler handler = new Handler(Looper.getMainLooper());

	private ImagesLoader(Context context) {
		this.context = context;
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	public static synchronized ImagesLoader getDefaultImagesLoader(Context context) {
		// The loader is always keyed by the application context, so activities do not get loaders
		// of their own; a different application context replaces the shared instance.
		if (defaultLoader == null || defaultLoader.context != context.getApplicationContext()) {
			defaultLoader = new ImagesLoader(context.getApplicationContext());
		}
		return defaultLoader;
	}

	/**
	 * Shows the cached picture at once; otherwise downloads it first. The view shows it only if it
	 * has not been asked to show another one meanwhile. An empty url loads nothing.
	 */
	public void loadImage(final ImageView view, final String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// The tag must be set before the cache check and the download, so that a slower earlier
		// request for this view sees the new URL and does nothing.
		view.setTag(R.id.photo, url);
		if (hasCachedImage(url)) {
			// A cached hit is decoded on the calling thread, which for adapters is the main
			// thread.
			view.setImageBitmap(getCachedImage(url));
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					download(url);
				} catch (IOException e) {
					Log.w(TAG, "cannot load " + url, e);
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The view may have been recycled while the download ran, so it is updated
						// only if its tag still holds this URL.
						if (url.equals(view.getTag(R.id.photo))) {
							view.setImageBitmap(getCachedImage(url));
						}
					}
				});
			}
		});
	}

	public boolean hasCachedImage(String url) {
		return !TextUtils.isEmpty(url) && getCachedImageFile(url).exists();
	}

	public Bitmap getCachedImage(String url) {
		return BitmapFactory.decodeFile(getCachedImageFile(url).getPath());
	}

	public File getCachedImageFile(String url) {
		return new File(cacheDir, url.replaceAll("[^A-Za-z0-9._-]", "_"));
	}

	private void download(String url) throws IOException {
		// Absolute links are used as given. Others are appended to the image server with exactly
		// one slash between, so photos/1.jpg and /photos/1.jpg both become the server address
		// followed by /photos/1.jpg.
		String fullUrl = url.startsWith("http://") || url.startsWith("https://") ? url
				: RJHostsFactory.getImgServer() + (url.startsWith("/") ? "" : "/") + url;
		HttpURLConnection connection = (HttpURLConnection) new URL(fullUrl).openConnection();
		// Bytes go to a .part file first, and only a complete download is renamed to the cache
		// name, so hasCachedImage does not see a half-written picture.
		File part = new File(cacheDir, getCachedImageFile(url).getName() + ".part");
		try {
			// Any status other than 200 is a failure. loadImage logs the thrown IOException and
			// leaves the view unchanged.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
				in.close();
			}
			part.renameTo(getCachedImageFile(url));
		} finally {
			// The connection is released whether or not the copy succeeded.
			connection.disconnect();
		}
	}
}
