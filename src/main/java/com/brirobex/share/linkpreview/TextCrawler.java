/*
 * makePreview runs crawl on an AsyncTask worker thread and reports onPre before it and onPos after
 * it on the main thread. crawl downloads the whole page, then meta and first pull values out with
 * regular expressions, and host trims an address to its host part for the canonical field. Any
 * failure still yields a SourceContent that holds only the addresses.
 */
package com.brirobex.share.linkpreview;

import android.os.AsyncTask;
import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches a shared web page off the main thread and reads its preview: the title, the description
 * and image of its meta tags, its canonical address and the address it ended at after redirects.
 */
public class TextCrawler {

	public void makePreview(final LinkPreviewCallback callback, final String url) {
		new AsyncTask<Void, Void, SourceContent>() {
			@Override
			protected void onPreExecute() {
				callback.onPre();
			}

			@Override
			protected SourceContent doInBackground(Void... params) {
				return crawl(url);
			}

			@Override
			protected void onPostExecute(SourceContent content) {
				// isNull is true when both the title and the description came back empty, which
				// includes every failed fetch.
				callback.onPos(content, content.getTitle().isEmpty() && content.getDescription().isEmpty());
			}
		}.execute();
	}

	static SourceContent crawl(String url) {
		SourceContent content = new SourceContent();
		// Set before the fetch so that a failure still returns the requested address and its host.
		content.setFinalUrl(url);
		content.setCannonicalUrl(host(url));
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Reads to the end of the stream, where read returns -1 and ends the loop.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			in.close();
			// Read after the body, so it reflects any redirect the connection followed.
			content.setFinalUrl(conn.getURL().toString());
			content.setCannonicalUrl(host(content.getFinalUrl()));
			// Decoded as UTF-8 whatever charset the page declares.
			String html = out.toString("UTF-8");
			String title = meta(html, "og:title");
			if (title.isEmpty()) {
				title = first(html, "<title[^>]*>([^<]*)</title>");
			}
			content.setTitle(title);
			String description = meta(html, "og:description");
			// Falls back from og:description to the plain description meta tag.
			content.setDescription(description.isEmpty() ? meta(html, "description") : description);
			String image = meta(html, "og:image");
			if (!image.isEmpty()) {
				content.getImages().add(image);
			}
		} catch (Exception e) {
			// the page could not be read: the preview keeps only its address
		}
		return content;
	}

	private static String meta(String html, String name) {
		// Matches the first meta tag whose name or property equals name exactly. The content
		// attribute is then read from that tag alone, so attribute order does not matter.
		Matcher m = Pattern.compile("<meta[^>]+(?:name|property)=[\"']" + Pattern.quote(name) + "[\"'][^>]*>", Pattern.CASE_INSENSITIVE).matcher(html);
		return m.find() ? first(m.group(), "content=[\"']([^\"']*)[\"']") : "";
	}

	private static String first(String text, String regex) {
		Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text);
		// Group 1 is HTML-unescaped through Html.fromHtml and trimmed; no match gives an empty
		// string.
		return m.find() ? Html.fromHtml(m.group(1)).toString().trim() : "";
	}

	private static String host(String url) {
		Matcher m = Pattern.compile("^\\w+://([^/?#]+)").matcher(url);
		return m.find() ? m.group(1) : url;
	}
}
