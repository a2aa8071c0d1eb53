/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): account jobs: activation, registration, passwords, the bound mobile, cancelling an account.
 */
package stub.platform;

final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(final PlatformServer s) {
    }
}
