// Stand-in for Play Games' screen result codes (com.google.android.gms.games.GamesActivityResultCodes).
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    /** A Play Games screen returns this when the player signed out there. */
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
