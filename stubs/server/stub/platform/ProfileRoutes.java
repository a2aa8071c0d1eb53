/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): the "me" page: profiles, school-defined fields, feedback, avatars, settings.
 */
package stub.platform;

final class ProfileRoutes {

    private ProfileRoutes() {
    }

    static void register(final PlatformServer s) {
    }
}
