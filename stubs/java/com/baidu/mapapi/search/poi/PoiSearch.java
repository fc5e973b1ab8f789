// Stand-in for the Baidu search SDK's PoiSearch: searches the place list in stubs/poi.tsv by keyword, distance and page.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    /** The place list: one place a line, "name TAB address TAB latitude TAB longitude"; '#' starts a comment. */
    public static final String DATA_FILE_PROPERTY = "stubs.poi.file";
    private static final String TAG = "PoiSearch";
    /**
     * Fixed page size; the Baidu option's pageCapacity setting, which defaults to 10, has no
     * counterpart here.
     */
    private static final int PAGE_CAPACITY = 10;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnGetPoiSearchResultListener listener;
    private volatile boolean destroyed;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** The answer comes later, on the main thread, through the listener. */
    public boolean searchNearby(PoiNearbySearchOption option) {
        if (destroyed || option.location == null)
            return false;
        // Runs at once on the calling thread and rereads the place file each time, instead of
        // sending a network request; only the delivery waits for the main thread.
        final PoiResult result = search(option);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGetPoiSearchResultListener l = listener;
                if (!destroyed && l != null)
                    l.onGetPoiResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private static PoiResult search(PoiNearbySearchOption option) {
        final LatLng centre = option.location;
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo poi : readPlaces()) {
            // A plain substring test on the name and a great-circle radius in metres stand in for
            // the Baidu search service's matching.
            if (poi.name.contains(option.keyword) && distance(centre, poi.location) <= option.radius)
                found.add(poi);
        }
        Collections.sort(found, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(distance(centre, a.location), distance(centre, b.location));
            }
        });
        int from = option.pageNum * PAGE_CAPACITY;
        if (option.pageNum < 0 || from >= found.size())
            return new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        List<PoiInfo> page = new ArrayList<>(found.subList(from, Math.min(found.size(), from + PAGE_CAPACITY)));
        return new PoiResult(SearchResult.ERRORNO.NO_ERROR, page);
    }

    private static List<PoiInfo> readPlaces() {
        File file = new File(System.getProperty(DATA_FILE_PROPERTY,
                new File(System.getProperty("user.dir"), "stubs/poi.tsv").getPath()));
        List<PoiInfo> places = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#"))
                    continue;
                String[] fields = line.split("\t");
                PoiInfo poi = new PoiInfo();
                poi.name = fields[0];
                poi.address = fields[1];
                poi.location = new LatLng(Double.parseDouble(fields[2]), Double.parseDouble(fields[3]));
                places.add(poi);
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot read the place list " + file, e);
        }
        return places;
    }

    /** Metres along the ground between two points. */
    private static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
