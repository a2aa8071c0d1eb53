/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): hygiene checks, conduct records, teacher evaluation, exam scores, the principal's mailbox.
 */
package stub.platform;

final class RecordRoutes {

    private RecordRoutes() {
    }

    static void register(final PlatformServer s) {
    }
}
