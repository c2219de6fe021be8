/*
 * Returns the lowercase hex MD5 digest of the UTF-8 bytes of a string, or an empty string if the
 * algorithm or encoding is unavailable.
 */
package org.lanvavo.college.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	public String getMD5Str(String need)  {
		String signs = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(need.getBytes("UTF-8"));
			byte data[] = digest.digest();
			StringBuffer sb = new StringBuffer();
			//备注：此函数用来对加密后的字节数组进行处理
			for (int i = 0; i < data.length; i++) {
				// Each byte is masked to 0–255 and padded to two hex digits (for example, 0x0a
				// gives "0a"), so the result has 32 characters.
				if(Integer.toHexString(0xFF & data[i]).length()==1){
					sb.append("0");
					sb.append(Integer.toHexString(0xFF & data[i]));
				}else{
					sb.append(Integer.toHexString(0xFF & data[i]));
				}
				
			}
			signs = sb.toString();

		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {

		}
		return signs;
	}
}
