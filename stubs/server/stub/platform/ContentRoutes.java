/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): home content: notices, news, headlines with likes and comments, the message centre.
 */
package stub.platform;

final class ContentRoutes {

    private ContentRoutes() {
    }

    static void register(final PlatformServer s) {
    }
}
