package com.solmerio.sclfamily.fragment;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class AllPostsFragment extends PublishedPostListFragment {

    public AllPostsFragment() {}

    @Override
    public Query createQuery(DatabaseReference databaseReference) {
        // Called by onActivityCreated to build the list from the "posts" node.
        Query allPostsQuery = databaseReference.child("posts")
                .limitToLast(100);

        return allPostsQuery;
    }


}
