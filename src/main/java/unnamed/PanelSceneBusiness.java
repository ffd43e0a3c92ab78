/*
 * Tells the provider registered as PanelProvider that scene creation finished, passing the outcome
 * as the boolean extra "suc" through ActionBusiness.sendAction.
 */
package unnamed;

import com.tuya.smart.router.ActionBusiness;

public class PanelSceneBusiness extends ActionBusiness {

    public void notifySceneCreated(boolean suc) {
        ActionParams actionParams = new ActionParams("PanelProvider", "createScene");
        actionParams.putExtra("suc", suc);
        sendAction(actionParams);
    }

}
