/*
 * Routes an arrived message by its topic. A device topic goes to the callback's success path as a
 * TransferDataBean, and any other topic goes to its error path, so each call makes exactly one
 * callback.
 */
package unnamed;

import com.tuya.smart.home.sdk.bean.TransferDataBean;
import com.tuya.smart.sdk.api.ITuyaDataCallback;

public class TransferDataParser {

    private static final String DEVICE_TOPIC = "m/m/i/";

    /**
     * A message on a device's topic m/m/i/devId becomes that device's TransferDataBean; any other
     * topic is an error.
     */
    public static void parse(TransferArrivedEventModel event, ITuyaDataCallback<TransferDataBean> callback) {
        String topic = event.getTopic();
        if (topic.startsWith(DEVICE_TOPIC)) {
            // The device id is the rest of the topic after the prefix; for example, "m/m/i/abc"
            // gives "abc". The prefix match is case-sensitive.
            callback.onSuccess(new TransferDataBean(topic.substring(DEVICE_TOPIC.length()), event.getPayload()));
        } else {
            callback.onError("UNKNOWN_TOPIC", "not a device topic: " + topic);
        }
    }
}
