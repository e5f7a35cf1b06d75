// Stand-in for Google+ sign-in (com.google.android.gms.plus.Plus): the profile and account of the
// Google account a GoogleApiClient signed in; ids are derived from the account name.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("plus.me");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("plus.login");

    public static final class PeopleApi {
        public static Person getCurrentPerson(GoogleApiClient client) {
            String name = client.account(API).name;
            return new Person(GoogleApiClient.idOf(name), name.split("@")[0]);
        }

        public static PendingResult<People.LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
            PersonBuffer people = new PersonBuffer(People.visibleTo(client.account(API).name));
            return new PendingResult<>(new People.LoadPeopleResult(new Status(CommonStatusCodes.SUCCESS), people));
        }
    }

    public static final class AccountApi {
        public static String getAccountName(GoogleApiClient client) {
            return client.account(API).name;
        }

        public static void clearDefaultAccount(GoogleApiClient client) {
            client.account(API);
        }

        public static PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
            client.account(API);
            client.disconnect();
            return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
        }
    }
}
