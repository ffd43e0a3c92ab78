/*
 * Keeps providers by their getKey() value and merges each provider's activity routes into one
 * shared ActivityRouter when it registers. Registering a second provider with the same key
 * replaces the first in the map, but the routes it contributed stay merged.
 */
package unnamed;

import com.tuya.smart.router.Provider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProviderRegistry {

    private HashMap<String, Provider> providers = new HashMap<>();

    private ActivityRouter activityRouter = new ActivityRouter();

    public void registerProvider(Provider provider) {
        registerActivityRouter(provider);
        this.providers.put(provider.getKey(), provider);
    }

    private void registerActivityRouter(Provider provider) {
        this.activityRouter.registerActivities(provider.getActivityRouter());
    }

    public ActivityRouter getActivityRouter() {
        return this.activityRouter;
    }

    public Provider getProvider(String key) {
        return this.providers.get(key);
    }

    /**
     * Returns a new list on each call, so callers can iterate while providers are registered.
     */
    public List<Provider> getProviders() {
        return new ArrayList<>(providers.values());
    }
}
