/*
 * Issues three asynchronous API requests through the Business base class, each naming an API at
 * version 1.0: a place looked up by coordinates, a list of places for a country code, and a list
 * of cover strings. Each result arrives on the listener the caller passes in.
 */
package unnamed;

import com.tuya.smart.android.network.ApiParams;
import com.tuya.smart.android.network.Business;
import com.tuyasmart.stencil.bean.PlaceFacadeBean;

import java.util.ArrayList;

public class PlaceBusiness extends Business {

    public void queryPlaceByLocation(String lon, String lat, ResultListener<PlaceFacadeBean> listener) {
        ApiParams apiParams = new ApiParams("tuya.p.weather.city.info.position", "1.0");

        // Coordinates are passed through as the caller's strings, with no parsing or formatting
        // here.
        apiParams.putPostData("lon", lon);
        apiParams.putPostData("lat", lat);

        asyncRequest(apiParams, PlaceFacadeBean.class, listener);
    }

    public void queryPlaceList(String countryCode, ResultListener<ArrayList<PlaceFacadeBean>> listResultListener) {

        ApiParams apiParams = new ApiParams("tuya.p.weather.city.info.list", "1.0");
        apiParams.putPostData("countryCode", countryCode);
        asyncArrayList(apiParams, PlaceFacadeBean.class, listResultListener);
    }

    public void queryCoverList(ResultListener<ArrayList<String>> listener) {
        ApiParams apiParams = new ApiParams("tuya.m.linkage.res.cover.list", "1.0");
        // Of the three requests, only the cover list is marked as needing a session.
        apiParams.setSessionRequire(true);
        asyncArrayList(apiParams, String.class, listener);
    }
}
