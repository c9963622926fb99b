/*
 * Stand-in for Google+'s Plus entry point: the current person and account of a connected client are
 * the device account chosen as default (see GoogleApiClient); its id is the account name.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    private Plus() {
    }

    public static final class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            final String account = Plus.AccountApi.getAccountName(client);
            return account == null ? null : new Person() {
                @Override
                public String getId() {
                    return account;
                }
            };
        }
    }

    public static final class Account {
        public String getAccountName(GoogleApiClient client) {
            return client != null && client.isConnected() ? GoogleApiClient.sDefaultAccount : null;
        }

        public void clearDefaultAccount(GoogleApiClient client) {
            GoogleApiClient.sDefaultAccount = null;
        }
    }

    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();
}
