/*
 * Wraps one GoogleApiClient for an Activity to sign in with Google Play services, report the
 * signed-in account and its visible people, and drive Play Games leaderboards and achievements.
 * The constructor only builds the client; a connection starts from onStart, startConnect or the
 * connection handlers. onConnected stores the account and posts it to the account callback. It
 * then loads the visible people, whose result arrives in onResult and goes to the friends
 * callback. The host must forward onStart, onStop and onActivityResult, so that the sign-in
 * resolution flag and the connection follow the activity's lifecycle.
 */
package com.welbelor.rod.android;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GoogleCalls implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		ResultCallback<People.LoadPeopleResult> {

	private Activity activity;
	private GoogleApiClient googleApiClient;

	/**
	 * Set while a sign-in resolution activity is open, so that repeated failures do not launch a
	 * second one; it is cleared by onActivityResult for RC_SIGN_IN or by a failed resolution
	 * launch.
	 */
	private boolean mResolvingConnectionFailure = false;
	private static final int RC_SIGN_IN = 9001;

	private GoogleAccount googleAccount;

	/**
	 * Plain account record filled from a Plus Person or from JSON; email is null when it is built
	 * from a Person alone, as it is for each friend.
	 */
	public static class GoogleAccount {
		@SerializedName("id")
		private String id;

		@SerializedName("displayName")
		private String displayName;

		@SerializedName("email")
		private String email;

		public GoogleAccount(Person person, String email) {
			this.id = person.getId();

			this.displayName = person.getDisplayName();
			this.email = email;
		}
		public GoogleAccount(Person person) {
			this(person, null);
		}
		public String getEmail() {
			return email;
		}
		public String getId() {
			return id;
		}

		public String getDisplayName() {
			return displayName;
		}
		public GoogleAccount() {
		}
		@Override
		public String toString() {
			return "GoogleAccount [id=" + id + ", displayName=" + displayName + ", email="
					+ email + "]";
		}

		/**
		 * Parses the text as a JSON object and copies each of id, displayName and email only when
		 * its key is present, so {"id":"7"} gives id 7 with displayName and email left null.
		 */
		public static GoogleAccount toGoogleAccount(String acc) {
			JsonObject result = new Gson().fromJson(acc, JsonObject.class);
			GoogleAccount account = new GoogleAccount();
			if (result.has("id"))
				account.id = result.get("id").getAsString();
			if (result.has("displayName"))
				account.displayName = result.get("displayName").getAsString();
			if (result.has("email"))
				account.email = result.get("email").getAsString();
			return account;
		}
	}

	public interface GoogleAccountCallback {
		public void postGoogleAccount(GoogleAccount googleAccount);
	}

	public interface FriendsCallback {
		public void postFriends(List<GoogleAccount> friends);
	}

	private FriendsCallback friendsCallback;

	/**
	 * True once onConnected has found a current person; onStop does not reset the stored account.
	 */
	public boolean isLogin() {
		return googleAccount != null;
	}

	private GoogleAccountCallback googleAccountCallback;

	public GoogleCalls(Activity activity) {
		this.activity = activity;

		Log.d("googleCalls", "googleCalls init");
		// One client carries Location, both Plus scopes and the Games scope; building it does not
		// connect, so nothing reaches the callbacks until a connect call.
		GoogleApiClient.Builder gb = new GoogleApiClient.Builder(activity)
							.addApi(LocationServices.API)
							.addConnectionCallbacks(this)
							.addOnConnectionFailedListener(this)
							.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_PROFILE)
							.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
							.addApi(Games.API).addScope(Games.SCOPE_GAMES)
				;
		this.googleApiClient = gb.build();
	}

	/**
	 * 연결이 실패하면 해결 절차를 시작하고, 시작하지 못하면 다시 연결
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (mResolvingConnectionFailure) {
			return;
		}
		// With a resolution available, the resolution activity answers through onActivityResult
		// with RC_SIGN_IN, which the host activity has to pass on to this object.
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(activity, RC_SIGN_IN);
				mResolvingConnectionFailure = true;
			} catch (IntentSender.SendIntentException e) {
				// If the resolution intent cannot be sent, connecting is retried at once and the
				// flag stays clear.
				googleApiClient.connect();
				mResolvingConnectionFailure = false;
			}
		}
	}

	@Override
	public void onResult(People.LoadPeopleResult peopleData) {
		List<GoogleAccount> friends = new ArrayList<GoogleCalls.GoogleAccount>();
		// A status other than success still posts to the friends callback, with an empty list.
		if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {
			PersonBuffer data = peopleData.getPersonBuffer();
			try {
				int count = data.getCount();
				for (int i = 0; i < count; i++) {
					friends.add(new GoogleAccount(data.get(i)));
				}
			} finally {
				// Closing in finally releases the buffer even if building an account from a person
				// throws.
				data.close();
			}
		}
		if (friendsCallback != null)
			friendsCallback.postFriends(friends);
	}

	/**
	 * 연결 끊어졌을 때는 무조건 다시 연결
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		if (googleApiClient != null) {
			googleApiClient.connect();
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		// The account is built only when a current person exists, using the account name as email;
		// the people load below runs either way.
		if (Plus.PeopleApi.getCurrentPerson(googleApiClient) != null) {
			Person currentPerson = Plus.PeopleApi.getCurrentPerson(googleApiClient);
			googleAccount = new GoogleAccount(currentPerson, Plus.AccountApi
					.getAccountName(googleApiClient));
			if (googleAccountCallback != null)
				googleAccountCallback.postGoogleAccount(googleAccount);
		}
		// A null page token loads the first page; the result is delivered to onResult on this
		// object.
		PendingResult<People.LoadPeopleResult> result = Plus.PeopleApi.loadVisible(
				googleApiClient, null);
		result.setResultCallback(this);
	}

	/**
	 * Stores both callbacks before connecting, so onConnected can use them. When already connected
	 * it calls onConnected directly, which re-posts the account and reloads people. Any exception
	 * from the client is swallowed.
	 */
	public void startConnect(GoogleAccountCallback callback,
			FriendsCallback friendsCallback) {
		this.googleAccountCallback = callback;
		this.friendsCallback = friendsCallback;
		try {
			Log.d(GoogleCalls.class.getSimpleName(), "========start startConnect");
			if (googleApiClient.isConnected()) {
				Log.d(GoogleCalls.class.getSimpleName(), "========isConnect");
				onConnected(null);
			} else {
				googleApiClient.connect();

				Log.d(GoogleCalls.class.getSimpleName(), "========start startConnected");
			}
		} catch (Exception ignored) {
		}
	}

	public void achievementsShow(Activity activity) {
		activity.startActivityForResult(
				Games.Achievements.getAchievementsIntent(googleApiClient), 1);
	}

	/**
	 * When disconnected, this only starts a connection; the leaderboard is not shown by this call
	 * and has to be requested again.
	 */
	public void leaderboardsShow(Activity activity, String lb_id) {
		if (googleApiClient.isConnected())
			activity.startActivityForResult(
					Games.Leaderboards.getLeaderboardIntent(googleApiClient,
							lb_id), 2);
		else
			googleApiClient.connect();
	}

	/**
	 * When disconnected, the score is not submitted by this call; only a connection is started.
	 */
	public void leaderboards(String lb_id, int score) {
		if (googleApiClient.isConnected())
			Games.Leaderboards.submitScore(googleApiClient, lb_id, score);
		else
			googleApiClient.connect();
	}

	/**
	 * Unlike the leaderboard methods, this does not check the connection before unlocking.
	 */
	public void achievements(String achievements_id) {
		Games.Achievements.unlock(googleApiClient, achievements_id);
	}

	public GoogleAccount loadMe() {
		return googleAccount;
	}

	public void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		// Other request codes are ignored; RESULT_OK reconnects, while any other response only
		// clears the resolution flag.
		if (requestCode == RC_SIGN_IN) {
			mResolvingConnectionFailure = false;
			if (responseCode == Activity.RESULT_OK) {
				googleApiClient.connect();
			}
		}
	}

	public void onStart() {
		if (googleApiClient != null  && !googleApiClient .isConnected() ) {
			googleApiClient.connect();
			Log.d("alex", "onStart(): connecting");
		}
	}

	public void onStop() {
		if (googleApiClient != null && googleApiClient.isConnected()) {
			googleApiClient.disconnect();
		}
	}
}
