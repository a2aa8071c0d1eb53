/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): shared files and folders, and the file bytes.
 */
package stub.platform;

final class FileRoutes {

    private FileRoutes() {
    }

    static void register(final PlatformServer s) {
    }
}
