// Stand-in for the search SDK's IndoorRouteResult. The code never asks for an indoor route, so none is ever
// made.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class IndoorRouteResult extends SearchResult {
}
