/*
 * Routes calls by provider name to Provider objects held in one shared ProviderRegistry, and looks
 * up Activity classes that those providers registered. invokeSync returns a parsed result or null,
 * invokeAsync reports through a listener, invokeAction fires with no result, and dispatchEvent
 * hands an event to every registered provider. Results travel as ActionResponse strings and are
 * converted to the requested type by ResponseParser.parseResultByKey with no key.
 */
package unnamed;

import android.app.Activity;

import com.tuya.smart.router.ActionBusiness;
import com.tuya.smart.router.Provider;
import com.tuya.smart.router.RouterApp;

import java.util.List;

public class ActionRouter {

    public Class<? extends Activity> getActivityClass(String activityKey) {
        return getRegistry().getActivityRouter().getActivity(activityKey);
    }

    private static ProviderRegistry getRegistry() {
        return InstanceHolder.providerRegistry;
    }

    public static ActionRouter getInstance() {
        return InstanceHolder.routerInstance;
    }

    /**
     * Construction hands this instance to RouterApp.initRoute, so route setup happens once, when
     * the holder class is first initialized.
     */
    private ActionRouter() {
        RouterApp.getInstance().initRoute(this);
    }

    /**
     * Holder idiom: the JVM initializes these fields lazily and only once. Static fields
     * initialize in textual order, so providerRegistry is already set when the ActionRouter
     * constructor runs initRoute, and anything reached from there through getRegistry sees a
     * non-null registry.
     */
    static class InstanceHolder {
        static ProviderRegistry providerRegistry = new ProviderRegistry();
        static ActionRouter routerInstance = new ActionRouter();
    }

    public void registerProvider(Provider provider) {
        getRegistry().registerProvider(provider);
    }

    /**
     * Returns null when the provider is missing, when the call throws, or when parsing fails. The
     * exception is only printed, so callers cannot tell these cases apart from a genuine null
     * result.
     */
    public <T> T invokeSync(ActionParams actionParams, Class<T> tClass) {

        T result = null;
        Provider provider = getRegistry().getProvider(actionParams.getProviderName());
        if (provider != null) {
            try {
                ActionResponse actionResponse = provider.invokeActionWithResult(actionParams);
                result = ResponseParser.parseResultByKey(actionResponse, tClass, null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * A missing provider, or a provider that throws while the call is started, yields onFailure
     * with a null result and an error code. Otherwise the outcome is whatever the provider passes
     * to onResponse. A null listener drops every outcome silently.
     */
    public <T> void invokeAsync(final ActionParams actionParams, final Class<T> tClass, final ActionBusiness.ActionResultListener<T> listener) {
        Provider provider = getRegistry().getProvider(actionParams.getProviderName());

        if (provider != null) {

            try {
                provider.invokeActionWithResult(actionParams, new ActionBusiness.ActionResponseListener() {
                    @Override
                    public void onResponse(ActionResponse actionResponse) {

                        // Parsing runs before isSuccess is checked because a parse failure sets
                        // success to false on the response, which turns the call into onFailure.
                        T result = ResponseParser.parseResultByKey(actionResponse, tClass, null);

                        if (listener != null) {
                            if (actionResponse.isSuccess()) {
                                listener.onSuccess(actionResponse, result, actionParams.getActionName());
                            } else {
                                listener.onFailure(actionResponse, result, actionParams.getActionName());
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // success is never set on this response, so isSuccess reports false. The caught
                // exception itself is discarded.
                ActionResponse actionResponse = new ActionResponse(actionParams);
                actionResponse.setErrorCode("ERROR_EXCEPTION");
                actionResponse.setErrorMsg("action exception");
                if (listener != null) {
                    listener.onFailure(actionResponse, null, actionParams.getActionName());
                }
            }
        } else {
            notifyProviderNotFound(actionParams, listener);
        }
    }

    private <T> void notifyProviderNotFound(ActionParams actionParams, ActionBusiness.ActionResultListener<T> listener) {
        ActionResponse actionResponse = new ActionResponse(actionParams);
        actionResponse.setErrorCode("ERROR_PROVIDER_NOT_FOUND");
        actionResponse.setErrorMsg("provider not found");
        if (listener != null) {
            listener.onFailure(actionResponse, null, actionParams.getActionName());
        }
    }

    /**
     * With no provider, notifyProviderNotFound gets a null listener, so the miss has no visible
     * effect.
     */
    public void invokeAction(ActionParams actionParams) {
        Provider provider = getRegistry().getProvider(actionParams.getProviderName());

        if (provider != null) {
            provider.invokeAction(actionParams);
        } else {

            notifyProviderNotFound(actionParams, null);
        }
    }


    /**
     * getProviders returns a copy, so a registration made during dispatch does not disturb this
     * loop. The order follows HashMap iteration and is not fixed.
     */
    public void dispatchEvent(EventParams eventParams) {
        List<Provider> providers = getRegistry().getProviders();

        for (Provider provider : providers) {
            provider.invokeEvent(eventParams);
        }
    }

    public Object getProviderInstance(ActionParams actionParams) {
        Object instance = null;
        Provider provider = getRegistry().getProvider(actionParams.getProviderName());
        if (provider != null) {
            instance = provider.getInstance(actionParams);
        }
        return instance;
    }
}
