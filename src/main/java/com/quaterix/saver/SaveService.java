package com.quaterix.saver;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Saves the page at the URL in Intent.EXTRA_TEXT for offline reading, under the title "t" and the
 * category "tabs": the page and the images it shows go into a new folder of their own, the saved
 * HTML refers to the local copies, and a row of table main points at them.
 */
public class SaveService extends IntentService {

	public SaveService() {
		super("SaveService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent.getStringExtra(Intent.EXTRA_TEXT);
		try {
			Document page = Jsoup.connect(url).get();
			File saved = new File(getFilesDir(), "saved");
			long n = System.currentTimeMillis();
			File folder;
			// The folder name is the time in milliseconds, raised by one until unused, so saves
			// made in the same millisecond get separate folders.
			do {
				folder = new File(saved, String.valueOf(n++));
			} while (folder.exists());
			File images = new File(folder, "images");
			folder.mkdirs();
			int count = 0;
			for (Element img : page.select("img[src]")) {
				String src = img.absUrl("src");
				// Query and fragment are cut off first: ".../p.png?x=1" gives ".png", and a last
				// segment with no dot gives ".jpg".
				String path = src.replaceAll("[?#].*", "");
				String name = count + (path.lastIndexOf('.') > path.lastIndexOf('/')
						? path.substring(path.lastIndexOf('.')) : ".jpg");
				try {
					// maxBodySize(0) lifts jsoup's size limit, and ignoreContentType lets image
					// bodies through.
					byte[] image = Jsoup.connect(src).ignoreContentType(true).maxBodySize(0)
							.execute().bodyAsBytes();
					// The images folder is made only once an image has downloaded, so a page
					// without images gets none.
					images.mkdir();
					write(new File(images, name), image);
					img.attr("src", "images/" + name);
					// count rises only on success, so names run 0, 1, 2 with no gaps, and a failed
					// image keeps its remote src.
					count++;
				} catch (Exception e) {
					Log.e("SaveService", "image " + src + ": " + e);
				}
			}
			File html = new File(folder, "index.html");
			write(html, page.outerHtml().getBytes("UTF-8"));

			ContentValues row = new ContentValues();
			row.put("title", intent.getStringExtra("t"));
			row.put("tags", images.getPath());
			row.put("file_location", html.getPath());
			row.put("tab", intent.getStringExtra("tabs"));
			// The thumbnail lies directly inside the page's folder, so deleting that folder
			// removes it too.
			row.put("thumbnail", html.getPath());
			new Database(this).getWritableDatabase().insert("main", null, row);
		} catch (Exception e) {
			Log.e("SaveService", "save " + url + ": " + e);
		}
	}

	private static void write(File file, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
