/*
 * Carries one routed call: the provider name used to find a Provider, the action name, and a
 * free-form map of extras. The Context is stored in that same map under the key "context", so
 * putExtra("context", x) replaces it and getContext casts whatever value sits there.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;

public class ActionParams {

    private HashMap<String, Object> extras = new HashMap<>();
    private String providerName;
    private String actionName;

    public ActionParams(String providerName, String actionName) {
        this.providerName = providerName;
        this.actionName = actionName;
    }

    public String getProviderName() {
        return this.providerName;
    }

    public String getActionName() {
        return this.actionName;
    }

    public void putExtra(String key, Object object) {
        this.extras.put(key, object);
    }

    public Object getExtra(String key) {
        return this.extras.get(key);
    }

    public void setContext(Context context) {
        this.extras.put("context", context);
    }

    public Context getContext() {
        return (Context) this.extras.get("context");
    }
}
