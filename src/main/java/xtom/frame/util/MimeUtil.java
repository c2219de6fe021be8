/*
 * Looks up a file's MIME type by the text after its last dot.
 */
package xtom.frame.util;

import android.webkit.MimeTypeMap;

public class MimeUtil {

	/** The MIME type of a file by its extension; "application/octet-stream" when unknown. */
	public static String getMimeType(String path) {
		// The last dot anywhere in the path counts: "a.v2/file" gives the extension "v2/file",
		// which maps to no type, while "PHOTO.JPG" is lowercased to "jpg".
		int dot = path.lastIndexOf('.');
		String type = dot < 0 ? null
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
		return type == null ? "application/octet-stream" : type;
	}
}
