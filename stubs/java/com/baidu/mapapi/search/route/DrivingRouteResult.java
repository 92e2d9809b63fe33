// Stand-in for the search SDK's DrivingRouteResult. The code never asks for a driving route, so none is ever
// made.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class DrivingRouteResult extends SearchResult {
}
