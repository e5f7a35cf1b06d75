// Stand-in for Play Games (com.google.android.gms.games.Games). Player and app ids are derived from the
// signed-in account and the package; unlocked achievements and best leaderboard scores are kept here in
// memory per account, and the screens that show them are started with that state in their intent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("games");

    static final Map<String, Set<String>> unlocked = new ConcurrentHashMap<>();
    static final Map<String, Map<String, Long>> best = new ConcurrentHashMap<>();

    public static String getAppId(GoogleApiClient client) {
        client.account(API);
        return GoogleApiClient.idOf(client.getContext().getPackageName()).substring(0, 12);
    }

    public static String getCurrentAccountName(GoogleApiClient client) {
        return client.account(API).name;
    }

    public static PendingResult<Status> signOut(GoogleApiClient client) {
        client.account(API);
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    public static final class GamesOptions {
        final boolean requireGooglePlus;

        GamesOptions(boolean requireGooglePlus) {
            this.requireGooglePlus = requireGooglePlus;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private boolean requireGooglePlus;

            public Builder setRequireGooglePlus(boolean require) {
                requireGooglePlus = require;
                return this;
            }

            public GamesOptions build() {
                return new GamesOptions(requireGooglePlus);
            }
        }
    }

    public static final class Players {
        public static String getCurrentPlayerId(GoogleApiClient client) {
            return "g" + GoogleApiClient.idOf("player:" + client.account(API).name);
        }
    }

    public static final class Achievements {
        public static Intent getAchievementsIntent(GoogleApiClient client) {
            Set<String> ids = unlocked.getOrDefault(client.account(API).name, new TreeSet<>());
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS")
                    .putStringArrayListExtra("unlocked", new ArrayList<>(ids));
        }

        public static void unlock(GoogleApiClient client, String id) {
            unlocked.computeIfAbsent(client.account(API).name, k -> new TreeSet<>()).add(id);
        }
    }

    public static final class Leaderboards {
        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            Long score = best.getOrDefault(client.account(API).name, Map.of()).get(leaderboardId);
            Intent intent = new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                    .putExtra("leaderboard", leaderboardId);
            return score == null ? intent : intent.putExtra("score", score.longValue());
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            best.computeIfAbsent(client.account(API).name, k -> new ConcurrentHashMap<>())
                    .merge(leaderboardId, score, Math::max);
        }
    }
}
