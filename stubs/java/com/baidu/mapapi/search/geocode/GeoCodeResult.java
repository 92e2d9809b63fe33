// Stand-in for the search SDK's GeoCodeResult (address to position). The code never asks for one, so none is
// ever made.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
