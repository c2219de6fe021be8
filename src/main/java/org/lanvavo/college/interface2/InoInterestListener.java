/*
 * Callback reporting a news item id together with a list of NewsAdapter tags for a not-interested
 * action.
 */
package org.lanvavo.college.interface2;

import java.util.List;

import org.lanvavo.college.infostream.adapter.NewsAdapter;

/**
 * 这是资讯流推送中无兴趣点击回调函数
 */
public interface InoInterestListener
{
	void onNoInterest( List<NewsAdapter.Tag> tags, String id );
}
