/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): roll calls, attendance records and appeals, class assessment, fees, location sign-in.
 */
package stub.platform;

final class AttendanceRoutes {

    private AttendanceRoutes() {
    }

    static void register(final PlatformServer s) {
    }
}
