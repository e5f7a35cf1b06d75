// Stand-in for Google+'s person buffer (com.google.android.gms.plus.model.people.PersonBuffer): a closable list.
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

public class PersonBuffer {
    private List<Person> people;

    public PersonBuffer(List<Person> people) {
        this.people = new ArrayList<>(people);
    }

    public int getCount() {
        return people.size();
    }

    public Person get(int i) {
        return people.get(i);
    }

    public void close() {
        people = null;
    }
}
