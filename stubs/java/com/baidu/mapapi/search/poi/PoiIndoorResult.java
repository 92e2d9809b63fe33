// Stand-in for the search SDK's PoiIndoorResult. The code never searches indoors, so none is ever made.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
