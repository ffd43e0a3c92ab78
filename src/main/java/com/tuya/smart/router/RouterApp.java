/*
 * A single instance whose initRoute finds providers through ServiceLoader and registers each one
 * with the given ActionRouter.
 */
package com.tuya.smart.router;

import java.util.ServiceLoader;

import unnamed.ActionRouter;

public class RouterApp {

    private static final RouterApp instance = new RouterApp();

    public static RouterApp getInstance() {
        return instance;
    }

    /**
     * Registers the provider of each of the app's modules, which a module lists in
     * META-INF/services/com.tuya.smart.router.Provider.
     */
    public void initRoute(ActionRouter actionRouter) {
        // Uses Provider's own class loader rather than the thread's context loader; each provider
        // is instantiated only as the loop reaches it.
        for (Provider provider : ServiceLoader.load(Provider.class, Provider.class.getClassLoader())) {
            actionRouter.registerProvider(provider);
        }
    }
}
