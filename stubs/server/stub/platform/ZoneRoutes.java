/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): the campus circle: posts, images, likes, comments.
 */
package stub.platform;

final class ZoneRoutes {

    private ZoneRoutes() {
    }

    static void register(final PlatformServer s) {
    }
}
