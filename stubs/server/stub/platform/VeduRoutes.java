/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): online courses: categories, courses, videos, favourites, play records, comments.
 */
package stub.platform;

final class VeduRoutes {

    private VeduRoutes() {
    }

    static void register(final PlatformServer s) {
    }
}
