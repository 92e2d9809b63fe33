// Stand-in for the map SDK's MapPoi, a labelled place of the base map that a user can tap. The stand-in map
// shows no base map, so none is ever made.
package com.baidu.mapapi.map;

public class MapPoi {
}
