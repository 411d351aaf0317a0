/*
 * Narrows the published post list to the current user's own posts by querying the "user-posts"
 * node under the current user id.
 */
package com.solmerio.sclfamily.fragment;

public class UserPostsFragment extends PublishedPostListFragment {

    public UserPostsFragment() {}

    @Override
    public com.google.firebase.database.Query createQuery(com.google.firebase.database.DatabaseReference database) {
        return database.child("user-posts")
                .child(getCurrentUserId());
    }
}
