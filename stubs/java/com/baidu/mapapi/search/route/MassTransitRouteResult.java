// Stand-in for the search SDK's MassTransitRouteResult. The code never asks for a mass transit route, so none
// is ever made.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class MassTransitRouteResult extends SearchResult {
}
