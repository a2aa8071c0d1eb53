/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): the IM server's REST paths (contacts, talks, follow).
 */
package stub.platform;

final class ImRoutes {

    private ImRoutes() {
    }

    static void register(final PlatformServer s) {
    }
}
