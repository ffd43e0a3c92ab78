/*
 * Runs PlaceBusiness's three cloud queries against the local cloud process that TestServers
 * starts: the place nearest a point, a country's places, and the cover list, which needs a
 * logged-in user. Each query answers through a Business.ResultListener, which Answer records and
 * waits on while the main looper runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.user.TuyaSmartUserManager;
import com.tuya.smart.android.user.User;
import com.tuyasmart.stencil.bean.PlaceFacadeBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaceBusinessTest {

    private final PlaceBusiness business = new PlaceBusiness();

    /**
     * What a query answered: its result, or "errorCode errorMsg".
     */
    private static class Answer<T> implements Business.ResultListener<T> {
        /**
         * The fields are volatile because the answer can be set off the test thread while await
         * polls them.
         */
        volatile T result;
        volatile String failure;

        @Override
        public void onSuccess(T result) {
            this.result = result;
        }

        @Override
        public void onFailure(String errorCode, String errorMsg) {
            this.failure = errorCode + " " + errorMsg;
        }

        /**
         * Returns as soon as either field is set and fails after ten seconds. It runs the main
         * looper meanwhile, so callbacks posted there can arrive.
         */
        Answer<T> await() throws InterruptedException {
            TestServers.await(() -> result != null || failure != null);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestServers.ensureCloud();
        // Each test starts logged out.
        TuyaSmartUserManager.getInstance().setUser(null);
    }

    @Test
    public void queryPlaceByLocationAnswersTheNearestPlace() throws Exception {
        Answer<PlaceFacadeBean> nearHangzhou = new Answer<>();
        // Longitude comes first, then latitude, both as text. The expected cities come from the
        // data file the cloud process is started with.
        business.queryPlaceByLocation("120.2", "30.3", nearHangzhou);
        assertEquals("Hangzhou", nearHangzhou.await().result.getCity());

        Answer<PlaceFacadeBean> nearBeijing = new Answer<>();
        business.queryPlaceByLocation("116.3", "39.8", nearBeijing);
        assertEquals("Beijing", nearBeijing.await().result.getCity());
    }

    @Test
    public void queryPlaceListAnswersTheCountrysPlaces() throws Exception {
        Answer<ArrayList<PlaceFacadeBean>> china = new Answer<>();
        business.queryPlaceList("CN", china);
        List<String> cities = new ArrayList<>();
        for (PlaceFacadeBean place : china.await().result) {
            cities.add(place.getCity());
        }
        // The country's places keep the order in which the cloud answers them.
        assertEquals(Arrays.asList("Hangzhou", "Beijing"), cities);

        Answer<ArrayList<PlaceFacadeBean>> unknown = new Answer<>();
        business.queryPlaceList("ZZ", unknown);
        // An unknown country code is a success with an empty list, not a failure.
        assertTrue(unknown.await().result.isEmpty());
    }

    @Test
    public void queryCoverListNeedsTheUsersSession() throws Exception {
        Answer<ArrayList<String>> loggedOut = new Answer<>();
        business.queryCoverList(loggedOut);
        // Without a user, the cloud answers with error code USER_SESSION_INVALID, followed by a
        // space and the message.
        assertTrue(loggedOut.await().failure.startsWith("USER_SESSION_INVALID "));

        TuyaSmartUserManager.getInstance().setUser(new User("sid-3"));
        Answer<ArrayList<String>> loggedIn = new Answer<>();
        business.queryCoverList(loggedIn);
        assertEquals(Arrays.asList("/covers/morning.png", "/covers/evening.png"), loggedIn.await().result);
    }
}
