/*
 * Lists pending feed posts in real time and lets the user approve or reject each one, or open its
 * images. onCreateView gets the database root and the RecyclerView. onActivityCreated asks the
 * subclass's getQuery for the posts, binds them through a FirebaseRecyclerAdapter and wires each
 * row's buttons. Approve and reject each run a transaction on pending-posts/<key> that deletes the
 * entry, and approve also publishes a copy after the commit. onDestroy releases the adapter.
 */
package com.solmerio.sclfamily.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.activities.ScreenSlideActivity;
import com.solmerio.sclfamily.model.FeedPost;
import com.solmerio.sclfamily.viewholder.PendingPostViewHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Base list of pending posts with approve, reject and image-view actions. Subclasses choose which
 * posts appear through getQuery.
 */
public abstract class PendingPostListFragment extends Fragment {

    private static final String TAG = "PostListFragment";

    /**
     * Built in onActivityCreated and released in onDestroy.
     */
    private FirebaseRecyclerAdapter<FeedPost, PendingPostViewHolder> adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Root reference, set in onCreateView; every path below is built from it.
     */
    private DatabaseReference databaseRef;

    /**
     * Inside a transaction on the pending entry, the post is stamped with approvedBy and removed.
     * Once that removal commits, the copy made by the last run goes to /posts/<key> and
     * /user-posts/<uid>/<key>.
     */
    private void approvePost(DatabaseReference reference) {
        // Shared by doTransaction, which may run several times, and onComplete, which sends it.
        final Map<String, Object> childUpdates = new HashMap<>();
        reference.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                FeedPost p = mutableData.getValue(FeedPost.class);
                // Emptied at the start of every run, so a retry starts clean and a final run that
                // finds no post leaves nothing to publish.
                childUpdates.clear();

                // Firebase may first call doTransaction with no cached value. Returning success
                // unchanged lets it rerun with the server's data, and if the post is really gone,
                // nothing is written.
                if (p == null) {
                    return Transaction.success(mutableData);
                }

                // Empty string when no employee ID is stored.
                p.approvedBy = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString(getString(R.string.emp_id), "");

                // push().getKey() only generates a new unique, time-ordered key on the client;
                // nothing is written until updateChildren. Each run makes a fresh key.
                String key = databaseRef.child("posts").push().getKey();
                Map<String, Object> postValues = p.toMap();

                // Both paths go in one updateChildren call, so they are written together or not at
                // all. The uid segment comes from the post's own map.
                childUpdates.put("/posts/" + key, postValues);
                childUpdates.put("/user-posts/" + postValues.get("uid") + "/" + key, postValues);
                // Because the check and this delete share one transaction, two approvals of the
                // same post can't both publish: the later one reruns against the deleted node,
                // gets null and leaves childUpdates empty.
                mutableData.setValue(null);


                // Set value and report transaction success
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                // Transaction completed
                timber.log.Timber.d("postTransaction:onComplete:" + databaseError);
                // committed is false when the transaction failed or was aborted; the map is empty
                // when the last run found no post.
                if (committed && !childUpdates.isEmpty()) {
                    databaseRef.updateChildren(childUpdates);
                }
            }
        });
    }

    /**
     * Works on the same pending-posts child as approvePost, but copies nothing anywhere.
     */
    private void rejectPost(DatabaseReference reference) {
        reference.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                FeedPost p = mutableData.getValue(FeedPost.class);

                // Same null handling as in approvePost.
                if (p == null) {
                    return Transaction.success(mutableData);
                }
                // Removing the node is the whole rejection; if an approval deleted it first, this
                // run sees null and changes nothing.
                mutableData.setValue(null);
                // Set value and report transaction success
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                // Transaction completed
                timber.log.Timber.d("postTransaction:onComplete:" + databaseError);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_all_posts, container, false);
        // The root of the default database; getQuery and the click handlers build their paths from
        // it.
        databaseRef = FirebaseDatabase.getInstance().getReference();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.messages_list);
        // Tells the RecyclerView that adapter changes don't alter its own size, so it can skip a
        // full relayout.
        recyclerView.setHasFixedSize(true);

        return rootView;
    }


    /**
     * Called once with the root reference set in onCreateView. The returned query feeds the
     * adapter.
     */
    public abstract Query getQuery(DatabaseReference databaseReference);

    /**
     * Uses recyclerView and databaseRef, so onCreateView must already have set both.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set up Layout Manager, reverse layout
        layoutManager = new LinearLayoutManager(getActivity());
        // Reverse layout draws the adapter's items from last to first, so the query's last child
        // appears first.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);

        // Set up FirebaseRecyclerAdapter with the Query
        Query postsQuery = getQuery(databaseRef);
        // The adapter listens to the query and builds each item_pending_post row from a FeedPost
        // as children are added, changed or removed.
        adapter = new FirebaseRecyclerAdapter<FeedPost, PendingPostViewHolder>(FeedPost.class, R.layout.item_pending_post,
                PendingPostViewHolder.class, postsQuery) {
            @Override
            protected void populateViewHolder(PendingPostViewHolder viewHolder, final FeedPost model, int position) {
                // The key comes from the adapter's reference for this position, so approve and
                // reject both act on pending-posts/<that key>.
                final DatabaseReference postRef = getRef(position);
                final String postKey = postRef.getKey();
                // bindToPost gets three listeners, in this order: approve, reject and open images.
                viewHolder.bindToPost(model, new View.OnClickListener() {
                    @Override
                    public void onClick(View starView) {
                        // Each tap starts a new transaction; a second tap after the delete finds
                        // null and publishes nothing.
                        DatabaseReference approvalRef = databaseRef.child("pending-posts").child(postRef.getKey());
                        approvePost(approvalRef);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View starView) {
                        DatabaseReference rejectRef = databaseRef.child("pending-posts").child(postRef.getKey());
                        rejectPost(rejectRef);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View starView) {
                        // Opens the image viewer only when the post has at least one URL.
                        if (model.urls.size() > 0) {
                            // The image URLs go to ScreenSlideActivity under the extra key
                            // post_images.
                            startActivity(new Intent(getActivity(), ScreenSlideActivity.class)
                                    .putStringArrayListExtra("post_images", model.urls));
                        }
                    }
                });

            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adapter stays null if the setup in onActivityCreated never ran.
        if (adapter != null) {
            // Stops the adapter's listeners on the query, so no updates reach it after the
            // fragment is destroyed.
            adapter.cleanup();
        }
    }
}
