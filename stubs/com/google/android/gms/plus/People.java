// Stand-in for Google+'s people API types (com.google.android.gms.plus.People). The people each account
// sees (its circles) are kept here in memory, by account name.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class People {
    public static final Map<String, List<Person>> CIRCLES = new ConcurrentHashMap<>();

    static List<Person> visibleTo(String accountName) {
        return CIRCLES.getOrDefault(accountName, new ArrayList<>());
    }

    public static class LoadPeopleResult {
        private final Status status;
        private final PersonBuffer buffer;

        public LoadPeopleResult(Status status, PersonBuffer buffer) {
            this.status = status;
            this.buffer = buffer;
        }

        public Status getStatus() {
            return status;
        }

        public PersonBuffer getPersonBuffer() {
            return buffer;
        }
    }
}
