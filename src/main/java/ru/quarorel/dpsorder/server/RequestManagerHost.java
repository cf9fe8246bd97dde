/*
 * Keeps one lazily created instance holding the host transport service from TransportHolder;
 * getInstance locks on the class so concurrent first calls still create only one.
 */
package ru.quarorel.dpsorder.server;

public class RequestManagerHost {

    private final Transport.TransportServiceToHost mService;
    private static RequestManagerHost mInstance;

    private RequestManagerHost() {

        this.mService = TransportHolder.getServiceInstanceHost();

    }

    public static RequestManagerHost getInstance() {
        synchronized (RequestManagerHost.class) {
            if (mInstance == null) {
                mInstance = new RequestManagerHost();
            }
            return mInstance;
        }
    }
}
