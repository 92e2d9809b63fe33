// Stand-in for the search SDK's TransitRouteResult. The code never asks for a transit route, so none is ever
// made.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
