/*
 * Shared constants for the map screens: a default zoom level, the two halves of a static map image
 * request, and keys for callback, coordinate, address, zoom and image values.
 */
package com.as.app.location.activity;

/**
 * 地图相关类
 * 
 */
public interface LocationExtras {

	int DEFAULT_ZOOM_LEVEL = 15;
	String STATIC_MAP_URL_1 = "http://maps.google.cn/maps/api/staticmap?size=200x100&zoom=13&markers=color:red|label:YourPosition|";
	String STATIC_MAP_URL_2 = "&maptype=roadmap&sensor=false&format=jpg";

	String CALLBACK = "callback";

	String LATITUDE = "latitude";
	String LONGITUDE = "longitude";
	String ADDRESS = "address";
	String ZOOM_LEVEL = "zoom_level";
	String IMG_URL = "img_url";

}
