/*
 * Callback that receives the search text and an integer code for the search type.
 */
package org.lanvavo.college.interface2;

/**
 * 这是解决问题版块的搜索
 * doSearch：搜索解决问题
 */
public interface IInfoSearchListener
{
	public void doSearch(String searchText, int whatSearchType);
}
