/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): leave requests and the dorm and gate QR scans.
 */
package stub.platform;

final class LeaveRoutes {

    private LeaveRoutes() {
    }

    static void register(final PlatformServer s) {
    }
}
