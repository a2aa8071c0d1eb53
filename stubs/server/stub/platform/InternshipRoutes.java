/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): internship sign-in, reports and comments, placements, plans and training.
 */
package stub.platform;

final class InternshipRoutes {

    private InternshipRoutes() {
    }

    static void register(final PlatformServer s) {
    }
}
