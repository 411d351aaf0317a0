/*
 * Shows the comments on one post and lets the signed-in user add one. It also shows the post's
 * like count and offers links to the people who liked it. onCreate reads likes/<postKey> and
 * posts/<postKey> once, then points commentsRef at post-comments/<postKey>. CommentAdapter,
 * created in onStart, listens there and keeps a key list and a comment list aligned by index. Each
 * row bind reads the comment author's profile to load a photo and make the row open
 * ColleagueDetailsActivity. Posting reads the current user's profile once and then writes the
 * comment under a new push key, which the adapter's listener then shows.
 */
package com.solmerio.sclfamily.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import timber.log.Timber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.model.Comment;
import com.solmerio.sclfamily.model.FeedPost;
import com.solmerio.sclfamily.model.UserProfile;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ocpsoft.prettytime.PrettyTime;

public class CommentsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = CommentsActivity.class.getSimpleName();
    private static final String REQUIRED = "Required";

    /**
     * This is the key of the post whose comments are shown. It is required, and it is passed on
     * unchanged to LikedActivity.
     */
    public static final String EXTRA_POST_KEY = "post_key";
    public static final String EXTRA_POST_UID = "post_key_uid";
    private DatabaseReference postRef;
    private DatabaseReference authorRef;
    /**
     * First this points at likes/<postKey>, for the one-time like count, and from the later
     * reassignment on, at post-comments/<postKey>.
     */
    private DatabaseReference commentsRef;
    private String mPostKey;
    private String userId;
    private CommentAdapter adapter;
    /**
     * Set when the one-time post read returns. Until then, or if there is no post at that key, it
     * stays null.
     */
    private FeedPost currentPost = null;

    private EditText commentField;
    private ImageView postButton;
    private ImageView thumbImage;
    private ImageView arrowRight;
    private TextView likesCountTv;
    private TextView peopleLikedTv;
    private LinearLayout arrowLayout;
    private RecyclerView commentsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        android.support.v7.app.ActionBar ab = getSupportActionBar();
        ab.setTitle("Post Comments");

        // Initialize like views
        likesCountTv = (TextView) findViewById(R.id.post_num_stars);
        peopleLikedTv = (TextView) findViewById(R.id.peopleLiked);
        thumbImage = (ImageView) findViewById(R.id.thumb_image);
        arrowRight = (ImageView) findViewById(R.id.arrow_right);
        arrowLayout = (LinearLayout) findViewById(R.id.arrowLinear);

        // Get post key from intent
        mPostKey = getIntent().getStringExtra(EXTRA_POST_KEY);
        if (mPostKey == null) {
            throw new IllegalArgumentException("Must pass EXTRA_POST_KEY");
        }
        // Initialize Database
        commentsRef = FirebaseDatabase.getInstance().getReference().child("likes").child(mPostKey);

        commentsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing likes node reads as null. Otherwise each child counts as one like; for
                // example, three children give "3 likes, click to see who liked."
                if (dataSnapshot.getValue() == null) {
                    likesCountTv.setText("0 likes, No one liked yet.");
                }
                else
                    likesCountTv.setText(dataSnapshot.getChildrenCount() + " likes, click to see who liked.");
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        postRef = FirebaseDatabase.getInstance().getReference().child("posts").child(mPostKey);
        postRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Keep the post, its author id is needed when commenting
                currentPost = dataSnapshot.getValue(FeedPost.class);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

        });


        // The likes read above was already attached to the earlier reference. From here on,
        // commentsRef is the comments node that both the adapter and postComment use.
        commentsRef = FirebaseDatabase.getInstance().getReference().child("post-comments").child(mPostKey);

        // Initialize Views
        commentField = (EditText) findViewById(R.id.field_comment_text);
        postButton = (ImageView) findViewById(R.id.button_post_comment);
        commentsList = (RecyclerView) findViewById(R.id.recycler_comments);


        // One onClick handles all four views and tells them apart by view id.
        postButton.setOnClickListener(this);
        arrowRight.setOnClickListener(this);
        thumbImage.setOnClickListener(this);
        arrowLayout.setOnClickListener(this);


        commentsList.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    public void onStart() {
        super.onStart();

        // Listen for comments
        adapter = new CommentAdapter(CommentsActivity.this, commentsRef);
        commentsList.setAdapter(adapter);

    }

    @Override
    public void onStop() {
        super.onStop();
        // This detaches the listener. The next onStart builds a new adapter, which receives every
        // comment again through onChildAdded.
        adapter.stopListening();

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.button_post_comment) {
            postComment();
        }
        // The arrow, the thumb image and the arrow row all open LikedActivity with the same post
        // key under EXTRA_POST_KEY.
        if (i == R.id.arrow_right) {
            Intent intent = new Intent(CommentsActivity.this,LikedActivity.class );
            intent.putExtra(EXTRA_POST_KEY,mPostKey);
            startActivity(intent);
        }
        if (i == R.id.thumb_image) {
            Intent intent = new Intent(CommentsActivity.this,LikedActivity.class );
            intent.putExtra(EXTRA_POST_KEY,mPostKey);
            startActivity(intent);
        }
        if (i == R.id.arrowLinear) {

            Intent intent = new Intent(CommentsActivity.this,LikedActivity.class );
            intent.putExtra(EXTRA_POST_KEY,mPostKey);
            startActivity(intent);
        }
    }

    private void postComment() {
        // The author's name and photo URL are read once from users/<uid> and passed into the
        // Comment, so the stored values are those at posting time.
        final String uid = getCurrentUserId();
        FirebaseDatabase.getInstance().getReference().child("users").child(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Get user information
                        UserProfile user = dataSnapshot.getValue(UserProfile.class);
                        String authorName = user.username;
                        String authorPhoto = user.photoUrl;
                        // currentPost is null while its read is under way, or when the post is gone.
                        if (currentPost != null) FirebaseDatabase.getInstance().getReference().child("user-posts").child(currentPost.uid).child(mPostKey);
                        String commentText = commentField.getText().toString();
                        // The field is checked only after the profile read returns. Empty text
                        // shows an error on the field and writes nothing.
                        if (TextUtils.isEmpty(commentText)) {
                            commentField.setError(REQUIRED);

                        } else {
                            Comment comment = new Comment(uid, authorName, commentText, authorPhoto);
                            // Push the comment, it will appear in the list
                            Map<String, Object> commentValues = comment.toMap();
                            // push() makes a unique, time-ordered key on the device. Only that key
                            // is taken from it. The update below writes under commentsRef itself,
                            // so the comment lands at post-comments/<postKey>/<key>.
                            String key2 = commentsRef.child("post-comments").push().getKey();
                            Map<String, Object> childUpdates = new HashMap<>();
                            childUpdates.put(key2, commentValues);

                            // updateChildren writes only the one new key and leaves the existing
                            // comments in place. The adapter's child listener then shows the
                            // comment.
                            commentsRef.updateChildren(childUpdates);

                            // Clear the field
                            commentField.setText(null);

                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });


    }

    private static class CommentViewHolder extends RecyclerView.ViewHolder {

        public TextView authorTv;
        public TextView bodyTv;
        public TextView timeTv;
        public SimpleDraweeView photoView;
        View rootView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            authorTv = (TextView) itemView.findViewById(R.id.comment_author);
            bodyTv = (TextView) itemView.findViewById(R.id.comment_body);
            photoView = (SimpleDraweeView) itemView.findViewById(R.id.comment_photo);
            timeTv = (TextView) itemView.findViewById(R.id.comment_time);
        }
    }

    private class CommentAdapter extends RecyclerView.Adapter {

        private Context context;
        /**
         * Holds the comment keys in arrival order. Index i is the key of comments.get(i), and both
         * lists change together at the same index.
         */
        private List<String> childKeys = new ArrayList<>();
        private List<Comment> comments = new ArrayList<>();
        private DatabaseReference ref;
        private ChildEventListener childListener;

        public CommentAdapter(Context context, DatabaseReference ref) {
            this.context = context;
            this.ref = ref;
            // Create child listener
            ChildEventListener childListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                    Timber.d("onChildAdded:" + dataSnapshot.getKey());

                    // A new comment has been added, add it to the displayed list
                    Comment comment = dataSnapshot.getValue(Comment.class);

                    // Update RecyclerView
                    childKeys.add(dataSnapshot.getKey());
                    comments.add(comment);
                    // The new comment is the last row, so its position is the list size minus one.
                    notifyItemInserted(comments.size() - 1);
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                    Timber.d("onChildChanged:" + dataSnapshot.getKey());
                    // A comment has changed, use the key to determine if we are displaying this
                    // comment and if so displayed the changed comment.
                    Comment newComment = dataSnapshot.getValue(Comment.class);
                    String commentKey = dataSnapshot.getKey();

                    // A key not in childKeys is only logged. Otherwise the comment is replaced at
                    // that index and only that row is redrawn.
                    int commentIndex = childKeys.indexOf(commentKey);
                    if (commentIndex > -1) {
                        // Replace with the new data
                        comments.set(commentIndex, newComment);
                        // Update the RecyclerView
                        notifyItemChanged(commentIndex);
                    } else {
                        Timber.w("onChildChanged:unknown_child:" + commentKey);
                    }
                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
                    Timber.d("onChildMoved:" + dataSnapshot.getKey());
                    Comment movedComment = dataSnapshot.getValue(Comment.class);
                    // Move events only log. The list keeps its arrival order.
                    dataSnapshot.getKey();
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                    Timber.d("onChildRemoved:" + dataSnapshot.getKey());

                    // A comment has been removed, use the key to determine if we are displaying
                    // it and if so remove it.
                    String commentKey = dataSnapshot.getKey();
                    int commentIndex = childKeys.indexOf(commentKey);
                    if (commentIndex > -1) {
                        // Remove data from the list and key list
                        childKeys.remove(commentIndex);
                        // The key and the comment are removed at the same index so the two lists
                        // stay aligned. That index is also the row passed to notifyItemRemoved.
                        comments.remove(commentIndex);

                        // Update the RecyclerView
                        notifyItemRemoved(commentIndex);
                    } else {
                        Timber.w("onChildRemoved:unknown_child:" + commentKey);
                    }
                }


                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Timber.w(context.getString(R.string.postComment_cancel_msg) + databaseError.getMessage());

                }

            };
            ref.addChildEventListener(childListener);
            this.childListener = childListener;
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }

        /**
         * The row is inflated with the parent for layout parameters but not attached to it, which
         * RecyclerView requires.
         */
        public CommentViewHolder createCommentViewHolder(ViewGroup parent, int i) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.item_comment, parent, false);
            return new CommentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            bindComment((CommentViewHolder) holder,position);


        }

        public void bindComment(final CommentViewHolder holder, final int position) {

            Comment comment = comments.get(position);
            holder.authorTv.setText(comment.author);
            holder.bodyTv.setText(comment.text);
            // The timestamp is used as milliseconds since the epoch and shown as relative text by
            // PrettyTime, such as "5 minutes ago".
            holder.timeTv.setText(new PrettyTime().format(new Date(comment.timeStamp)));
            // Each bind starts its own one-time read of the author's profile, so scrolling back to
            // a row reads it again. The field keeps only the latest reference.
            authorRef = FirebaseDatabase.getInstance().getReference().child("users").child(comment.uid);
            authorRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    UserProfile user = dataSnapshot.getValue(UserProfile.class);
                    // The photo and the tap handler are set only when the author has a photo URL.
                    // Otherwise the row keeps whatever it had from an earlier bind.
                    if(!TextUtils.isEmpty(user.photoUrl)) {
                        ImageRequest request = ImageRequestBuilder
                                .newBuilderWithSource(Uri.parse(user.photoUrl))
                                .setResizeOptions(new ResizeOptions(100, 100))
                                .build();

                        DraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setOldController(holder.photoView.getController())
                                .setImageRequest(request)
                                .build();
                        holder.photoView.setController(controller);

                        holder.rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position is read at tap time, and the comment's own uid, not
                                // the fetched profile, picks whose details to open.
                                commentsList.scrollToPosition(holder.getAdapterPosition());
                                Comment user = comments.get(holder.getAdapterPosition());
                                userId = user.uid;

                                Intent intent = new Intent(CommentsActivity.this, ColleagueDetailsActivity.class);
                                intent.putExtra(ColleagueDetailsActivity.EXTRA_USER_KEY, userId);
                                startActivity(intent);
                            }
                        });
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCommentViewHolder(parent, viewType);
        }

        /**
         * This detaches the listener that the constructor attached to ref. The comments already
         * loaded stay in the list.
         */
        public void stopListening(){

            if (childListener != null) {
                ref.removeEventListener(childListener);
            }
        }

    }
}
