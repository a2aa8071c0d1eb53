/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): H5 modules with the native bridge, orders of the school shop.
 */
package stub.platform;

final class WebRoutes {

    private WebRoutes() {
    }

    static void register(final PlatformServer s) {
    }
}
