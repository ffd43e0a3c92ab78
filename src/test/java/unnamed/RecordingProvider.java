/*
 * Lets the tests see what the router hands to a module. Actions and events are kept in lists the
 * tests read, invokeActionWithResult echoes a value back, and getInstance returns the provider
 * itself, so a test can reach the declared instance through the router.
 */
package unnamed;

import android.app.Activity;

import com.tuya.smart.router.ActionBusiness;
import com.tuya.smart.router.Provider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A module's provider for the tests: it answers an action with the action's "answer" extra,
 * throws for the action "throw" and records the actions and events it receives. The one that
 * META-INF/services declares is keyed "RoutesProvider" and declares the routes that the push
 * renderer opens.
 */
public class RecordingProvider extends Provider {

    /**
     * Empty activities that exist only as route targets for the renderer and the package manager.
     */
    public static class Match extends Activity {
    }

    public static class MessageCenter extends Activity {
    }

    public static class DoorBell extends Activity {
    }

    /**
     * Copy-on-write lists, so a test can iterate them while another thread adds to them.
     */
    final List<ActionParams> actions = new CopyOnWriteArrayList<>();
    final List<EventParams> events = new CopyOnWriteArrayList<>();
    private final String key;
    private final Map<String, Class<? extends Activity>> routes = new HashMap<>();

    /**
     * The no-argument constructor, used for the declared provider, is the only one that fills in
     * routes; keyed instances have no routes.
     */
    public RecordingProvider() {
        this("RoutesProvider");
        routes.put("match", Match.class);
        routes.put("messageCenter", MessageCenter.class);
        routes.put("camera_door_bell", DoorBell.class);
    }

    RecordingProvider(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Map<String, Class<? extends Activity>> getActivityRouter() {
        return routes;
    }

    @Override
    public ActionResponse invokeActionWithResult(ActionParams actionParams) {
        if (actionParams.getActionName().equals("throw")) {
            throw new IllegalStateException("provider failed");
        }
        return ActionResponse.fromObject(actionParams.getExtra("answer"), actionParams);
    }

    @Override
    public void invokeActionWithResult(ActionParams actionParams, ActionBusiness.ActionResponseListener listener) {
        // Answers on the caller's thread before returning. For "throw", the exception leaves this
        // method and the listener is never called.
        listener.onResponse(invokeActionWithResult(actionParams));
    }

    @Override
    public void invokeAction(ActionParams actionParams) {
        actions.add(actionParams);
    }

    @Override
    public void invokeEvent(EventParams eventParams) {
        events.add(eventParams);
    }

    @Override
    public Object getInstance(ActionParams actionParams) {
        return this;
    }
}
