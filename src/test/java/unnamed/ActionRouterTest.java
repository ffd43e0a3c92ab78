/*
 * Checks the ActionRouter singleton against RecordingProvider instances: each test registers one
 * under a chosen key, and one more is found through its service declaration as "RoutesProvider".
 * The tests cover sync and async calls, the async failure codes, plain actions, event broadcast,
 * provider instances, activity routes, PanelSceneBusiness's panel action and ResponseParser's key
 * lookup. The provider echoes the "answer" extra, so each assertion can tell which value went in.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.router.ActionBusiness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ActionRouterTest {

    /**
     * The router is a singleton, so providers registered in one test stay registered in the next;
     * each test registers the keys it relies on itself.
     */
    private final ActionRouter router = ActionRouter.getInstance();

    /**
     * What invokeAsync answered.
     */
    private static class Answer<T> implements ActionBusiness.ActionResultListener<T> {
        /**
         * Each field stays null until the router answers; success records which listener method
         * ran.
         */
        Boolean success;
        ActionResponse response;
        T result;

        @Override
        public void onSuccess(ActionResponse actionResponse, T result, String actionName) {
            answer(true, actionResponse, result);
        }

        @Override
        public void onFailure(ActionResponse actionResponse, T result, String actionName) {
            answer(false, actionResponse, result);
        }

        private void answer(boolean success, ActionResponse actionResponse, T result) {
            this.success = success;
            this.response = actionResponse;
            this.result = result;
        }
    }

    /**
     * The answer is read as soon as invokeAsync returns, so these tests need the router to call
     * the listener before it returns.
     */
    private <T> Answer<T> invokeAsync(ActionParams actionParams, Class<T> tClass) {
        Answer<T> answer = new Answer<>();
        router.invokeAsync(actionParams, tClass, answer);
        return answer;
    }

    /**
     * RecordingProvider answers any action other than "throw" with this "answer" extra.
     */
    private static ActionParams action(String provider, String action, Object answer) {
        ActionParams actionParams = new ActionParams(provider, action);
        actionParams.putExtra("answer", answer);
        return actionParams;
    }

    /**
     * Both keys must answer the same way, whether the provider was registered in code or declared.
     * The map becomes a JSON object whose "name" member is read back.
     */
    @Test
    public void registeredAndDeclaredProvidersAnswerSyncAndAsync() {
        router.registerProvider(new RecordingProvider("Registered"));
        for (String key : new String[]{"Registered", "RoutesProvider"}) {
            ActionParams actionParams = action(key, "get", Collections.singletonMap("name", key));
            assertEquals(key, router.invokeSync(actionParams, JSONObject.class).getString("name"));

            Answer<JSONObject> answer = invokeAsync(actionParams, JSONObject.class);
            assertTrue(answer.success);
            assertEquals(key, answer.result.getString("name"));
        }
    }

    @Test
    public void invokeAsyncAnswersFailures() {
        router.registerProvider(new RecordingProvider("Registered"));

        // No provider has the key "Nobody", so the router itself answers with
        // ERROR_PROVIDER_NOT_FOUND.
        Answer<String> missing = invokeAsync(action("Nobody", "get", "x"), String.class);
        assertFalse(missing.success);
        assertEquals("ERROR_PROVIDER_NOT_FOUND", missing.response.getErrorCode());
        assertFalse(missing.response.isSuccess());

        // The provider throws before any listener is called, and the router turns that into
        // ERROR_EXCEPTION.
        Answer<String> thrown = invokeAsync(action("Registered", "throw", "x"), String.class);
        assertFalse(thrown.success);
        assertEquals("ERROR_EXCEPTION", thrown.response.getErrorCode());
        assertFalse(thrown.response.isSuccess());

        // The provider does answer, but "not json" can't become a JSONObject. A parse failure has
        // its own code, EXCEPTION, and leaves the result null.
        Answer<JSONObject> unparsed = invokeAsync(action("Registered", "get", "not json"), JSONObject.class);
        assertFalse(unparsed.success);
        assertEquals("EXCEPTION", unparsed.response.getErrorCode());
        assertNull(unparsed.result);
        // invokeSync reports a throwing provider by returning null, not by throwing.
        assertNull(router.invokeSync(action("Registered", "throw", "x"), String.class));
    }

    @Test
    public void actionsEventsInstancesAndRoutesReachTheProviders() {
        RecordingProvider registered = new RecordingProvider("Registered");
        router.registerProvider(registered);
        // getInstance returns the provider itself, so the declared provider can be reached through
        // the router and cast back to read what it recorded.
        RecordingProvider declared = (RecordingProvider) router.getProviderInstance(new ActionParams("RoutesProvider", "instance"));
        assertSame(registered, router.getProviderInstance(new ActionParams("Registered", "instance")));

        router.invokeAction(new ActionParams("Registered", "act"));
        assertEquals("act", registered.actions.get(0).getActionName());

        EventParams event = new EventParams("changed");
        // One dispatched event reaches every provider, whether registered or declared.
        router.dispatchEvent(event);
        assertTrue(registered.events.contains(event));
        assertTrue(declared.events.contains(event));

        // Routes are looked up across all providers. Only the no-argument RecordingProvider
        // declares "messageCenter", and an unknown name gives null.
        assertEquals(RecordingProvider.MessageCenter.class, router.getActivityClass("messageCenter"));
        assertNull(router.getActivityClass("unknown"));
    }

    @Test
    public void notifySceneCreatedSendsCreateSceneToThePanel() {
        RecordingProvider panel = new RecordingProvider("PanelProvider");
        router.registerProvider(panel);
        // Registered under "PanelProvider", this provider receives the createScene action, with
        // the success flag passed in its "suc" extra.
        new PanelSceneBusiness().notifySceneCreated(true);
        assertEquals("createScene", panel.actions.get(0).getActionName());
        assertEquals(true, panel.actions.get(0).getExtra("suc"));
    }

    @Test
    public void parseResultByKeyReadsTheWholeResultOrOneMember() {
        // fromString keeps the raw text as the result, and the key given later decides what gets
        // parsed.
        ActionResponse response = ActionResponse.fromString("{\"a\":{\"b\":1}}", new ActionParams("p", "a"));
        assertEquals("{\"a\":{\"b\":1}}", ResponseParser.parseResultByKey(response, String.class, null));
        // An empty key also parses the whole result, so the member "a" sits one level down.
        assertEquals(1, ResponseParser.parseResultByKey(response, JSONObject.class, "").getJSONObject("a").getIntValue("b"));
        // Key "a" parses just that member, {"b":1}.
        assertEquals(1, ResponseParser.parseResultByKey(response, JSONObject.class, "a").getIntValue("b"));
    }
}
