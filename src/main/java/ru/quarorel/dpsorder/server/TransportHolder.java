/*
 * Keeps one lazily built proxy per endpoint set so all callers share it. Each getter builds its
 * proxy on first use inside a block locked on TransportHolder.class and returns the stored one
 * afterwards; all four getters share that lock, so a first build of one kind briefly holds up the
 * others.
 */
package ru.quarorel.dpsorder.server;

class TransportHolder {
    /**
     * Null until the matching getter first runs, and never reset after that.
     */
    private static Transport.TransportServiceV1 instanceV1;
    private static Transport.TransportServiceV2 instanceV2;
    private static TransportStreet.TransportService instanceStreet;
    private static Transport.TransportServiceToHost instanceHost;

    static Transport.TransportServiceV1 getServiceInstanceV1() {
        synchronized (TransportHolder.class) {
            if (instanceV1 == null) {
                instanceV1 = Transport.newInstanceV1();
            }
        }
        return instanceV1;
    }

    static Transport.TransportServiceV2 getServiceInstanceV2() {
        synchronized (TransportHolder.class) {
            if (instanceV2 == null) {
                instanceV2 = Transport.newInstanceV2();
            }
        }
        return instanceV2;
    }

    static TransportStreet.TransportService getServiceInstanceStreet() {
        synchronized (TransportHolder.class) {
            if (instanceStreet == null) {
                instanceStreet = TransportStreet.newInstance();
            }
        }
        return instanceStreet;
    }

    static Transport.TransportServiceToHost getServiceInstanceHost() {
        synchronized (TransportHolder.class) {
            if (instanceHost == null) {
                instanceHost = Transport.newHostInstance();
            }
        }
        return instanceHost;
    }
}
