/*
 * Merges the activity routes contributed by providers into one map from key to Activity class. A
 * later registration with an existing key overwrites the earlier class, and an unknown key yields
 * null.
 */
package unnamed;

import android.app.Activity;

import com.tuya.smart.router.IRouter;

import java.util.HashMap;
import java.util.Map;

public class ActivityRouter implements IRouter {

    private final Map<String, Class<? extends Activity>> activityRouteMap = new HashMap<>(40);

    public void registerActivities(Map<String, Class<? extends Activity>> activityRouter) {
        this.activityRouteMap.putAll(activityRouter);
    }

    public Class<? extends Activity> getActivity(String key) {
        return this.activityRouteMap.get(key);
    }
}
