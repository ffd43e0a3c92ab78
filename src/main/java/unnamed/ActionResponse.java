/*
 * Holds the outcome of a routed action, tagged with the action and provider names copied from its
 * ActionParams. The two factory methods build a successful response stamped with the current time.
 * A String result is kept as it is, and any other object is serialized to JSON text with fastjson,
 * so the result is always a string for ResponseParser to read back.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

public class ActionResponse {

    private String actionName;
    private String providerName;
    private String errorCode;
    private String errorMsg;
    private Boolean success;
    private long timestamp;
    private String result;

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * success stays null until setSuccess is called, so a response built only by the constructor,
     * such as an error response from ActionRouter, reports false.
     */
    public boolean isSuccess() {
        return success != null && success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public ActionResponse(ActionParams actionParams) {
        this.actionName = actionParams.getActionName();
        this.providerName = actionParams.getProviderName();
    }

    /**
     * A String goes to fromString unchanged instead of through toJSONString, which would wrap it
     * in JSON quotes.
     */
    public static ActionResponse fromObject(Object o, ActionParams actionParams) {
        if (o instanceof String) {
            return fromString((String) o, actionParams);
        }

        ActionResponse actionResponse = new ActionResponse(actionParams);
        actionResponse.setSuccess(true);
        actionResponse.setTimestamp(System.currentTimeMillis());
        actionResponse.setResult(JSONObject.toJSONString(o));
        return actionResponse;

    }

    public static ActionResponse fromString(String result, ActionParams actionParams) {
        ActionResponse actionResponse = new ActionResponse(actionParams);
        actionResponse.setSuccess(true);
        actionResponse.setTimestamp(System.currentTimeMillis());
        actionResponse.setResult(result);
        return actionResponse;
    }
}
