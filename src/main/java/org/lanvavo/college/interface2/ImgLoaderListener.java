/*
 * Callback that receives the URL of an image whose loading has finished.
 */
package org.lanvavo.college.interface2;

/**
 * 这是在图片异步加载后，设置背景颜色的回调函数
 */
public interface ImgLoaderListener
{
	void onLoadComplete(String imgUrl);
}
