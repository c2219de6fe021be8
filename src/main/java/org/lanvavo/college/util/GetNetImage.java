/*
 * Downloads the body of an HTTP GET request into a byte array. getNetImageData returns null on any
 * exception, including malformed URLs, connection failures and error responses.
 */
package org.lanvavo.college.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetNetImage {
	
	public static byte[] getNetImageData(String path){
		try {
			URL url = new URL(path);
			HttpURLConnection connection=(HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			// The 5000 ms limit applies only to connecting, not to reading the body.
			connection.setConnectTimeout(5000);
			InputStream inputStream = connection.getInputStream();
			byte[] data = readInputStream(inputStream);
			return data;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public static byte[] readInputStream(InputStream inputStream) throws Exception{
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// Copies 1024-byte chunks until read returns -1 at end of stream, so the last chunk may be
		// partial.
		while ((len = inputStream.read(buffer))!=-1) {
			byteArrayOutputStream.write(buffer, 0, len);
		}
		byteArrayOutputStream.close();
		return byteArrayOutputStream.toByteArray();
	}

}
