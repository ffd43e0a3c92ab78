/*
 * Names an event that ActionRouter broadcasts to every provider, with a map of extras. The Context
 * is stored in that map under the key "context". Unlike ActionParams, it exposes no getter for the
 * extras.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;

public class EventParams {

    private HashMap<String, Object> extras = new HashMap<>();
    private String eventName;

    public EventParams(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return this.eventName;
    }

    public void putExtra(String key, Object object) {
        this.extras.put(key, object);
    }


    public void setContext(Context context) {
        this.extras.put("context", context);
    }
}
