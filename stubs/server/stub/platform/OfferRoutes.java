/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): job offers and applications, campus information, new-student registration.
 */
package stub.platform;

final class OfferRoutes {

    private OfferRoutes() {
    }

    static void register(final PlatformServer s) {
    }
}
