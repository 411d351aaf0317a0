/*
 * Shows a live list of posts from the query a subclass supplies, with each row's star, likers,
 * comments, image and author taps wired to other screens. onCreateView must run first: it sets the
 * database root and the RecyclerView, and onActivityCreated then fills that RecyclerView with a
 * FirebaseRecyclerAdapter over createQuery's result. Every bound row keeps a value listener on the
 * post's node under likes, and that listener sets the row's star. A star tap calls toggleLike,
 * which reads that node once and writes it back with or without the current user. onDestroy
 * releases the adapter's hold on the query.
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
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.activities.ColleagueDetailsActivity;
import com.solmerio.sclfamily.activities.CommentsActivity;
import com.solmerio.sclfamily.activities.LikedActivity;
import com.solmerio.sclfamily.activities.PostDetailActivity;
import com.solmerio.sclfamily.activities.ScreenSlideActivity;
import com.solmerio.sclfamily.model.FeedPost;
import com.solmerio.sclfamily.viewholder.PostViewHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Base list of FeedPost rows shown through PostViewHolder; a subclass only supplies createQuery.
 * Likes are kept under "likes"/<post key> as a map from user id to true.
 */
public abstract class PublishedPostListFragment extends Fragment {

    private static final String TAG = "PostListFragment";

    /**
     * Root of the database, set in onCreateView; the query and every like tap's reference are
     * built from it.
     */
    private DatabaseReference databaseRef;

    /**
     * Null until onActivityCreated builds it, which is why onDestroy tests it before cleanup.
     */
    private FirebaseRecyclerAdapter<FeedPost, PostViewHolder> adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * Replaced at every bind, so it only points at the likes node of the last bound row; each
     * row's own listener is tracked through viewHolder.likedRef instead.
     */
    private   DatabaseReference likeRef;

    public static final String EXTRA_POST_KEY = "post_key";

    /**
     * The host activity, captured in onCreateView; toggleLike's failure toast is shown with it.
     */
    Context context;


    /**
     * The returned id is the key of this user's entry in every likes map.
     */
    public String getCurrentUserId() {
        // Read from FirebaseAuth on every call, so each like event is judged against whoever is
        // signed in at that moment.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        return uid;
    }

    private String userId;

    /**
     * Flips the current user's like on the post. The like is added when the likes map lacks the
     * user and removed when the map has them.
     */
    private void toggleLike(final DatabaseReference postRef) {

        // The passed reference's last segment is the post key, so this rebuilds the same node
        // under likes that the caller pointed at.
        final DatabaseReference likeRef = FirebaseDatabase.getInstance().getReference()
                .child("likes")
                .child(postRef.getKey());


        // A single read decides between adding and removing; the listener fires once and is not
        // kept.
        likeRef.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(context, "hello", Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // There is no likes node yet, so this user becomes its first entry.
                if (dataSnapshot.getValue() == null) {
                    Map<String, Object> childUpdates = new HashMap<>();
                    childUpdates.put(getCurrentUserId(), true);
                    // updateChildren touches only this user's key, so it creates the node without
                    // replacing anything.
                    likeRef.updateChildren(childUpdates);


                } else if (((HashMap) dataSnapshot.getValue()).get(getCurrentUserId()) != null) {
                    // The user already liked the post: write the likes back without this user
                    Map<String, Object> childUpdates = new HashMap<>();
                     // The fetched map is reused, so other users' entries stay in what is passed
                     // back and only this user's key is dropped.
                     childUpdates = ((HashMap) dataSnapshot.getValue());
                    childUpdates.remove(getCurrentUserId());
                    // setValue replaces the whole node with the remaining map; e.g. {a: true, me:
                    // true} is written back as {a: true}, and the star listener then finds no
                    // entry for this user.
                    likeRef.setValue(childUpdates) ;
                } else {
                    // Others liked the post but this user has not, so the map holds only this
                    // user's id.
                    Map<String, Object> childUpdates = new HashMap<>();
                    childUpdates.put(getCurrentUserId(), true);
                    // Unlike setValue, updateChildren adds this one key and leaves the other
                    // users' entries in place.
                    likeRef.updateChildren(childUpdates);
                }
            }
        });
    }


    private String postKeyForLike;
    public String key;

    /**
     * Inflated with attach false, as the fragment adds the view itself. databaseRef and
     * recyclerView are set here because onActivityCreated needs them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_all_posts, container, false);

        databaseRef = FirebaseDatabase.getInstance().getReference();
        context = getActivity();
        // messages_list is the RecyclerView that onActivityCreated later gives its layout manager
        // and adapter.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.messages_list);
        // Tells the RecyclerView that adapter changes never alter its own size.
        recyclerView.setHasFixedSize(true);
        return rootView;
    }

    /**
     * Subclasses return the posts query; it is called each time onActivityCreated builds the
     * adapter.
     */
    public abstract Query createQuery(DatabaseReference ref);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        layoutManager = new LinearLayoutManager(getActivity());
        // Reverse layout draws the last item of the query's order at the top, and stack-from-end
        // anchors the list to that end, so the screen opens on the query's final item.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);

        // Set up the adapter with the query
        Query query = createQuery(databaseRef);


        // Each child of the query is mapped to a FeedPost and bound into an item_post row; the
        // adapter keeps listening to the query, so rows follow database changes until cleanup.
        adapter = new FirebaseRecyclerAdapter<FeedPost, PostViewHolder>(FeedPost.class, R.layout.item_post, PostViewHolder.class, query) {

            // Runs for each bound row; everything below uses this row's key and post.
            @Override
            protected void populateViewHolder(final PostViewHolder viewHolder, final FeedPost post, int position) {
                // The row's own database reference; its key is the post key used for the likes
                // node and for every screen a tap opens.
                final DatabaseReference ref = getRef(position);
                final String postKey = ref.getKey();
                // postKeyForLike and userId are fields, so they only hold the most recently bound
                // row.
                postKeyForLike = ref.getKey();
                userId = post.uid;

                    // Determine if the current user has liked this post and set UI accordingly,
                    // after the listener of the post this holder showed before is removed
                if (viewHolder.likedListener != null) {
                    viewHolder.likedRef.removeEventListener(viewHolder.likedListener);
                }
                // This is the node toggleLike edits, so a tap's write comes back through the
                // listener below and redraws the star.
                likeRef = FirebaseDatabase.getInstance().getReference()
                            .child("likes")
                            .child(ref.getKey());
                // Stored on the holder so the next bind of this recycled view can remove the
                // listener from the node it was added to.
                viewHolder.likedRef = likeRef;


                    // The star shows as liked only when the likes map has the current user's id. A
                    // missing node, or likes only from others, leaves it unliked.
                    viewHolder.likedListener = likeRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onCancelled(DatabaseError databaseError) {}

                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.getValue() == null) {
                                viewHolder.starView.setLiked(false);
                            } else if (((HashMap) dataSnapshot.getValue()).containsKey(getCurrentUserId())) {
                                viewHolder.starView.setLiked(true);
                            } else {
                                viewHolder.starView.setLiked(false);
                            }
                        }
                    });

                // The listeners are passed in this order: like toggle, liked list, comments, image
                // or details, author profile.
                viewHolder.bindToPost(postKey, post, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // This local likeRef hides the field of the same name.
                            DatabaseReference likeRef = databaseRef.child("likes").child(ref.getKey());
                            // The star's state is not set here; it changes only when the listener
                            // above sees the write.
                            toggleLike(likeRef);

                        }
                    }, new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        Intent likedItems = new Intent (getActivity(), LikedActivity.class);
                        // LikedActivity receives the post key under EXTRA_POST_KEY, as
                        // CommentsActivity and PostDetailActivity do below.
                        likedItems.putExtra(EXTRA_POST_KEY,postKey);
                        startActivity(likedItems);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent commentsActivity = new Intent (getActivity(), CommentsActivity.class);
                        commentsActivity.putExtra(EXTRA_POST_KEY,postKey);
                        startActivity(commentsActivity);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A post with image URLs opens the slideshow with all of them. A post with
                        // none opens the detail screen by key.
                        if(post.urls.size()>0) {
                            Intent screenSlideIntent = new Intent(getActivity(), ScreenSlideActivity.class);
                            // For example, an album post with three URLs opens a slideshow of
                            // those three, passed under the literal key post_images.
                            screenSlideIntent.putStringArrayListExtra("post_images", post.urls);
                            startActivity(screenSlideIntent);

                        }else {
                            Intent postDetailsActivity = new Intent(getActivity(), PostDetailActivity.class);
                            postDetailsActivity.putExtra(EXTRA_POST_KEY, postKey);
                            startActivity(postDetailsActivity);
                        }

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent colleagueDetailsActivity = new Intent (getActivity(), ColleagueDetailsActivity.class);
                        // The author is identified by the post's uid, sent as "user_id".
                        colleagueDetailsActivity.putExtra("user_id", post.uid);
                        startActivity(colleagueDetailsActivity);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adapter is null if onActivityCreated has not run, so there is nothing to clean up.
        if (adapter != null) {
            // cleanup stops the adapter listening to the query once the fragment is gone.
            adapter.cleanup();
        }
    }
}
