/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): push, the version check and APK, crash logs, the older home pages.
 */
package stub.platform;

final class SystemRoutes {

    private SystemRoutes() {
    }

    static void register(final PlatformServer s) {
    }
}
