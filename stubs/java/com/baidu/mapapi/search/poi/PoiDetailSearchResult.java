// Stand-in for the Baidu search SDK's PoiDetailSearchResult: the answer to a place-detail search (no caller asks for one).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailSearchResult extends SearchResult {
    public PoiDetailSearchResult(ERRORNO error) {
        super(error);
    }
}
