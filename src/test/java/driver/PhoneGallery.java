/*
 * Serves the media store from a static, newest-first list of real files. add() writes a JPEG under
 * the public Pictures or Movies folder, registers video metadata for .mp4 names, puts the file at
 * the front and registers the provider; query() answers from that list. Image and video queries
 * are told apart by the URI, and a path pattern can narrow either. No method here empties the
 * list, so files from earlier adds stay visible to later queries.
 */
package driver;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's media store (the device's part; Robolectric has none): the pictures and videos the
 * person keeps on his phone, files under its Pictures and Movies folders, newest first, answered to queries of
 * their path, size, type, date and duration.
 */
public class PhoneGallery extends ContentProvider {
	/**
	 * Index 0 holds the newest file, and a file's position plus one is the _id queries report, so
	 * an older file's id grows by one with each later add.
	 */
	private static final List<File> files = new ArrayList<>();

	/** The person has a picture (or, for a name ending in .mp4, a video) NAME on his phone; returns its file. */
	public static File add(String name) throws Exception {
		// A video file also holds JPEG bytes; only the .mp4 suffix decides its folder, metadata
		// and MIME type.
		boolean video = name.endsWith(".mp4");
		File dir = Environment.getExternalStoragePublicDirectory(video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			picture(out, name);
		}
		if (video) { // the phone's video decoder: 400x300, a second long, its middle frame the picture
			String path = f.getPath();
			org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "400");
			org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "300");
			org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
			// The frame at 500000 µs, half of the 1000 ms duration, is the picture just written,
			// decoded from the file, so the video's middle frame has the file's colour.
			org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(path, 500000L, android.graphics.BitmapFactory.decodeFile(path));
		}
		// Inserting at the front keeps the list newest first.
		files.add(0, f);
		// Registering under the media store authority makes the app's MediaStore queries reach
		// this class.
		Robolectric.setupContentProvider(PhoneGallery.class, MediaStore.AUTHORITY);
		return f;
	}

	/** A picture as a camera takes it: 400x400 of one colour, its name's (so two pictures are told apart), in JPEG. */
	private static void picture(FileOutputStream out, String name) throws java.io.IOException {
		Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		// The hue is the name's hashCode folded into 0..359 by floorMod, which also keeps negative
		// hashes in range: a hash of -10 gives hue 350.
		b.eraseColor(Color.HSVToColor(new float[]{Math.floorMod(name.hashCode(), 360), 0.6f, 0.7f}));
		b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.write(new byte[8192]); // keeps the file above the 8 KB the pickers skip as thumbnails
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		// A URI containing "video" makes a video query; any other URI makes an image query.
		boolean video = uri.toString().contains("video");
		MatrixCursor c = new MatrixCursor(projection);
		for (int i = 0; i < files.size(); i++) {
			File f = files.get(i);
			String path = f.getPath();
			// A file is skipped if its type doesn't match the query, or if one argument starting
			// with % is given and the path lacks that argument with every % removed: "%Camera%"
			// keeps only paths containing "Camera".
			if (path.endsWith(".mp4") != video || args != null && args.length == 1 && args[0].startsWith("%")
					&& !path.contains(args[0].replace("%", ""))) {
				continue;
			}
			Object[] row = new Object[projection.length];
			for (int k = 0; k < projection.length; k++) {
				String col = projection[k];
				// DATA is the path and SIZE the byte length; MIME_TYPE follows the query kind and
				// duration is a fixed 1000. Any column starting with "date" gets the modification
				// time in seconds, and every other column, _id included, gets the 1-based position
				// as a long.
				row[k] = col.equals(MediaStore.MediaColumns.DATA) ? path : col.equals(MediaStore.MediaColumns.SIZE) ? f.length()
						: col.equals(MediaStore.MediaColumns.MIME_TYPE) ? (video ? "video/mp4" : "image/jpeg")
						: col.equals("duration") ? 1000L : col.startsWith("date") ? f.lastModified() / 1000 : (Object) (long) (i + 1);
			}
			c.addRow(row);
		}
		return c;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
