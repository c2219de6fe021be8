package org.lanvavo.college.infostream.activity;

import org.lanvavo.college.activity.SearchWebActivity;

/** The info stream's search: the search web screen over the info search page (extras search_url, max_searchlength). */
public class SearchInfoActivity extends SearchWebActivity {
}
