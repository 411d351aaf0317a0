/*
 * Shows the users who liked one post, given by the post key passed in the starting intent.
 * onCreate reads the post's node under likes once and takes its child keys as user ids, then reads
 * each id's node under users. Each returned profile becomes a LikedUser appended to likedUsers,
 * and the counter profilesRead, shared by all those callbacks, triggers showAdapter once every
 * read has come back. The adapter binds each row's name and photo from that list and opens the
 * colleague details screen for the tapped row's id.
 */
package com.solmerio.sclfamily.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.model.UserProfile;
import com.solmerio.sclfamily.model.LikedUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LikedActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key naming the post whose likes are listed; onCreate throws
     * IllegalArgumentException when it is absent.
     */
    public static final String EXTRA_POST_KEY = "post_key";
    private String mPostKey;
    private RecyclerView recyclerView;
    private LikesAdapter adapter;
    private DatabaseReference likesRef;
    private DatabaseReference userRef;
    /**
     * Holds the most recently built LikedUser; being static, it is shared by every instance of
     * this activity.
     */
    private static LikedUser lastUser = null;
    /**
     * Filled by the profile callbacks and handed by reference to the adapter, so the adapter reads
     * this same list.
     */
    ArrayList<LikedUser> likedUsers = new ArrayList<LikedUser>();
    /**
     * Profile reads that have returned, found or not; the list is shown when all have.
     */
    private int profilesRead;
    private String userId;

    /**
     * Builds a new adapter over the whole list and attaches it; it is called only from the profile
     * callbacks, once the last read has been counted.
     */
    private void showAdapter(){
        adapter = new LikesAdapter(LikedActivity.this, likedUsers);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_liked);

        getSupportActionBar().setTitle("People who Liked");

        mPostKey = getIntent().getStringExtra(EXTRA_POST_KEY);
        if (mPostKey == null) {
            throw new IllegalArgumentException("Must pass EXTRA_POST_KEY");
        }

        // Path likes/<postKey>, whose children are keyed by user id.
        likesRef = FirebaseDatabase.getInstance().getReference().child("likes").child(mPostKey);

        likesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {

                // A post with no likes yields a null value, so no profile is read and no adapter
                // is ever set, leaving the list empty.
                if(dataSnapshot.getValue()!=null){
                    HashMap<String, String> map = new HashMap<String, String>();
                    map = (HashMap<String, String>) dataSnapshot.getValue();
                    // Only the keys are used; the values in the map are never read.
                    final ArrayList<String> userIdString = new ArrayList<>(map.keySet());

                    // One profile read per liker. Users are appended in the order the reads
                    // return, not in key order; a liker without a profile is left out.
                    for(int i=0;i<userIdString.size();i++){
                        // userRef is reassigned on each pass, but each listener is registered on
                        // the reference built in that pass, so every read still runs.
                        userRef = FirebaseDatabase.getInstance().getReference().child("users").child(userIdString.get(i).toString());

                        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                UserProfile user = dataSnapshot.getValue(UserProfile.class);
                                if (user != null) {
                                    String profileUrl = user.photoUrl;
                                    String name = user.username;
                                    String id = user.id;

                                    lastUser = new LikedUser(name,profileUrl,id);
                                    likedUsers.add(lastUser);
                                }

                                //to show adapter once every liker's read has returned
                                if(++profilesRead==userIdString.size()){
                                    showAdapter();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // A failed read also counts toward the total, so one cancelled
                                // read does not keep the list hidden; with 3 likers where 1 read
                                // fails, the count still reaches 3 and 2 rows show.
                                if(++profilesRead==userIdString.size()){
                                    showAdapter();
                                }
                            }
                        });
                    }
                }

            }

            // A failed read of the likes node is ignored, so the list stays empty.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // showAdapter depends on recyclerView being set here; the Firebase callbacks that reach it
        // are delivered after onCreate returns.
        recyclerView = (RecyclerView) findViewById(R.id.recycler_likes);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));


    }


    @Override
    public void onStart() {
        super.onStart();



    }


    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Holds the name and photo views of one inflated item_liked_list row, looked up once per row.
     */
    private static class LikeViewHolder extends RecyclerView.ViewHolder {

        public TextView authorView;

        public SimpleDraweeView photoView;

        View itemView;

        public LikeViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            authorView = (TextView) itemView.findViewById(R.id.comment_author);
            photoView = (SimpleDraweeView) itemView.findViewById(R.id.comment_photo);
        }
    }

    /**
     * Binds likedUsers by position; the list it holds is the activity's own list, not a copy.
     */
    private class LikesAdapter extends RecyclerView.Adapter<LikeViewHolder> {

        private Context context;
        private List<LikedUser> users = new ArrayList<>();

        public LikesAdapter(Context context, ArrayList<LikedUser> likedUsers) {
            this.context = context;
            this.users = likedUsers;
        }

        public LikeViewHolder createHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.item_liked_list, parent, false);
            return new LikeViewHolder(view);
        }

        public void bindHolder(LikeViewHolder holder, final int position) {
            final LikedUser user = users.get(position);
            // A missing name leaves the row's text as it was and shows a toast instead.
            if (user.username != null) {
                holder.authorView.setText(user.username);
            } else {
                Toast.makeText(LikedActivity.this, "User name does not exists.....", Toast.LENGTH_SHORT).show();
            }
            // The image and the click listener are both set only inside this branch, so a row
            // without a photo URL gets neither, and a reused row drops the previous ones.
            if (user.photoUrl != null) {
                // ResizeOptions(100, 100) asks Fresco to decode the photo at about 100 by 100
                // pixels.
                ImageRequest imageRequest =
                        ImageRequestBuilder.newBuilderWithSource(Uri.parse(user.photoUrl))
                                .setResizeOptions(new ResizeOptions(100, 100))
                                .build();

                // Passing the old controller lets Fresco reuse it when a recycled row is rebound.
                AbstractDraweeController controller =
                        Fresco.newDraweeControllerBuilder()
                                .setOldController(holder.photoView.getController())
                                .setImageRequest(imageRequest)
                                .build();

                holder.photoView.setController(controller);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // position is the value captured at bind time, and the user is read again
                        // by that index when the row is tapped.
                        recyclerView.scrollToPosition(position);
                        LikedUser user = users.get(position);

                        // Stored in the activity field userId, then sent as the user_id extra.
                        userId = user.id;

                        Intent intent = new Intent(LikedActivity.this, ColleagueDetailsActivity.class);
                        intent.putExtra("user_id", userId);
                        startActivity(intent);


                    }
                });
            } else {
                holder.photoView.setController(null);
                holder.itemView.setOnClickListener(null);
            }
        }

        @Override
        public LikeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(LikeViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }
}
