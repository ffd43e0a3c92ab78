/*
 * Bridges the shared MqttModel to the ITuyaSingleTransfer API. Connecting, the online check and
 * per-device subscriptions all delegate to MqttModel. Arriving transfer events go to a single
 * registered data listener. Registering that listener joins the SDK event bus, after which
 * onEventAsync parses each event and passes the TransferDataBean to the current listener.
 */
package unnamed;

import com.tuya.smart.android.device.mqtt.IMqttCallback;
import com.tuya.smart.mqtt.MqttModel;
import com.tuya.smart.home.interior.event.MqttTransferArrivedEvent;
import com.tuya.smart.home.sdk.bean.TransferDataBean;
import com.tuya.smart.home.sdk.callback.ITuyaSingleTransfer;
import com.tuya.smart.home.sdk.callback.ITuyaTransferCallback;
import com.tuya.smart.sdk.TuyaSdk;
import com.tuya.smart.sdk.api.ITuyaDataCallback;

public class TransferManager implements MqttTransferArrivedEvent, ITuyaSingleTransfer {

    /**
     * Holds the one active listener. A non-null value means this object is registered on the event
     * bus, so the bus registration state follows this field.
     */
    private ITuyaDataCallback<TransferDataBean> dataCallback;

    private TransferManager() {
    }

    @Override
    public void startConnect() {
        MqttModel.getInstance().connect();
    }

    @Override
    public boolean isOnline() {
        return MqttModel.getInstance().isRealConnect();
    }

    @Override
    public void subscribeDevice(String devId) {
        MqttModel.getInstance().subscribeGateway(devId);
    }

    @Override
    public void unSubscribeDevice(String devId) {
        MqttModel.getInstance().unsubscribeGateway(devId);
    }

    @Override
    public void registerTransferDataListener(final ITuyaDataCallback<TransferDataBean> callback) {
        // Only the first registration joins the event bus. A later call just swaps the listener,
        // so the bus never holds this object twice.
        if (this.dataCallback == null) {
            TuyaSdk.getEventBus().register(this);
        }
        this.dataCallback = callback;
    }

    @Override
    public void unRegisterTransferDataListener() {
        if (this.dataCallback != null) {
            TuyaSdk.getEventBus().unregister(this);
        }
        this.dataCallback = null;
    }

    @Override
    public void registerTransferCallback(final ITuyaTransferCallback callback) {
        // Wraps the given callback, which may be null, and forwards only connect success and error
        // to it. Subscribe results are dropped.
        MqttModel.getInstance().setCallback(new IMqttCallback() {
            @Override
            public void onConnectSuccess() {
                if (callback != null) {
                    callback.onConnectSuccess();
                }
            }

            @Override
            public void onConnectError(int code, String error) {
                if (callback != null) {
                    callback.onConnectError(code, error);
                }
            }

            @Override
            public void onSubscribeSuccess(String topic) {

            }

            @Override
            public void onSubscribeError(String topic, int code, String error) {

            }
        });
    }

    /**
     * Class initialization of the holder creates the instance on the first getInstance call, and
     * the JVM guarantees one instance across threads.
     */
    static class SingletonHolder {
        private static TransferManager instance = new TransferManager();

        SingletonHolder() {
        }
    }

    public static TransferManager getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public void onEventAsync(TransferArrivedEventModel event) {
        TransferDataParser.parse(event, new ITuyaDataCallback() {

            public void notifySuccess(TransferDataBean transferDataBean) {
                // The field is read once so that an unregister between the null check and the call
                // cannot null it mid-use.
                ITuyaDataCallback<TransferDataBean> callback = dataCallback;
                if (callback != null) {
                    callback.onSuccess(transferDataBean);
                }
            }

            @Override
            public void onSuccess(Object o) {
                notifySuccess((TransferDataBean) o);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {

            }


        });
    }

    @Override
    public void stopConnect() {
        MqttModel.getInstance().onDestroy();
    }
}
