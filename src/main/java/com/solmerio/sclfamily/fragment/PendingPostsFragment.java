/*
 * Supplies the Firebase query for pending posts, which is the first 100 children under
 * "pending-posts". No orderBy call is made, so the children come in the default key order.
 */
package com.solmerio.sclfamily.fragment;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class PendingPostsFragment extends PendingPostListFragment {

    public PendingPostsFragment() {}

    @Override
    public Query getQuery(DatabaseReference databaseReference) {
        Query recentPostsQuery = databaseReference.child("pending-posts")
                .limitToFirst(100);

        return recentPostsQuery;
    }
}
