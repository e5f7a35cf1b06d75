package host;

import standin.PlatformApi;

/**
 * Plays the platform's operator on the stand-in server: blocks a player's game account from
 * logging in, and puts the service into maintenance.
 */
public final class Server {
    private Server() {
    }

    /** Blocks the game accounts of a partner user id (the id a login hands the game) from logging in. */
    public static void block(String partnerUserId) {
        PlatformApi.BLOCKED.add(partnerUserId);
    }

    /** Opens maintenance with the message players are shown; an empty message ends it. */
    public static void maintenance(String message) {
        PlatformApi.maintenanceMessage = message;
        PlatformApi.maintenance = !message.isEmpty();
    }
}
