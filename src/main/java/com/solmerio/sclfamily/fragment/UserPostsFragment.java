package com.solmerio.sclfamily.fragment;

public class UserPostsFragment extends PostListFragment3 {

    public UserPostsFragment() {}

    /**
     * Builds the query from the "user-posts" key followed by getCurrentUserId().
     */
    @Override
    public com.google.firebase.database.k createQuery(com.google.firebase.database.e database) {
        return database.a("user-posts")
                .a(getCurrentUserId());
    }
}
