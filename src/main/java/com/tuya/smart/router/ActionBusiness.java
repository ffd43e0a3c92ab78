/*
 * The base for a module's business class. sendAction passes the parameters to the shared
 * ActionRouter and returns nothing, while the nested interfaces give the shapes in which results
 * come back.
 */
package com.tuya.smart.router;

import unnamed.ActionParams;
import unnamed.ActionResponse;
import unnamed.ActionRouter;

/**
 * The base of a module's business class that sends actions to other modules' providers.
 */
public class ActionBusiness {

    public interface ActionResultListener<T> {

        void onSuccess(ActionResponse actionResponse, T result, String actionName);

        void onFailure(ActionResponse actionResponse, T result, String actionName);
    }

    /**
     * How a provider answers an action asynchronously.
     */
    public interface ActionResponseListener {

        void onResponse(ActionResponse actionResponse);
    }

    public void sendAction(ActionParams actionParams) {
        ActionRouter.getInstance().invokeAction(actionParams);
    }
}
