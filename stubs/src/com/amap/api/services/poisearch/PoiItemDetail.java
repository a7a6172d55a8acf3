/*
 * Stand-in for the AMap search SDK's com.amap.api.services.poisearch.PoiItemDetail: the answer of a
 * POI detail search. The app only names the type (in its listener); no detail search is made.
 */
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
