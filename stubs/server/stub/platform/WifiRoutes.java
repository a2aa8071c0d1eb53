/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): the campus Wi-Fi portal.
 */
package stub.platform;

final class WifiRoutes {

    private WifiRoutes() {
    }

    static void register(final PlatformServer s) {
    }
}
