package org.lanvavo.college.util;

import java.nio.ByteBuffer;

/**
 * 处理音频数据
 * 
 */
public class AudioData {
	
	/**
	 * 缓存
	 */
	public ByteBuffer buffer;
	/**
	 * 缓存大小
	 */
	public int size;
	
}
