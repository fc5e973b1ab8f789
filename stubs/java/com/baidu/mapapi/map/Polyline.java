// Stand-in for the Baidu map SDK's Polyline: a line through points, drawn with a width and colour.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Polyline extends Overlay {
    List<LatLng> points;
    int width;
    int color;
}
