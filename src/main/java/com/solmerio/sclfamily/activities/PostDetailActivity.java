/*
 * Shows one feed post from the Firebase Realtime Database at posts/<key>, where the key comes from
 * the EXTRA_POST_KEY intent extra, and lets the current user like the post or open its comments.
 * onCreate resolves the key and the views, and hides the star and comment buttons. onStart
 * attaches a listener that fills the title, body and image, shows the buttons, reads likes/<key>
 * once to set the star, and wires the star to toggleLike. onStop removes that listener, so updates
 * arrive only while the activity is started.
 */
package com.solmerio.sclfamily.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.like.LikeButton;
import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.model.FeedPost;

import java.util.HashMap;
import java.util.Map;

public class PostDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PostDetailActivity";

    /**
     * Intent extra name for the post key; CommentsActivity is started with the key under this same
     * name.
     */
    public static final String EXTRA_POST_KEY = "post_key";

    private String mPostKey;
    /**
     * Points at posts/<key>; the post listener is added to it in onStart and removed from it in
     * onStop.
     */
    private com.google.firebase.database.DatabaseReference postRef;
    /**
     * Set by toggleLike to likes/<key> and used for the write inside its callback.
     */
    private com.google.firebase.database.DatabaseReference likeRef;
    /**
     * The listener currently attached to postRef, kept so onStop can detach it.
     */
    private ValueEventListener postListener;

    private TextView titleView;
    private LikeButton starButton;
    private Button commentButton;
    private TextView bodyView;
    private SimpleDraweeView imageView;

    /**
     * The activity itself, used as the Toast context in toggleLike's cancel callback.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        context = this;
        getSupportActionBar().show();

        // Get post key from intent
        mPostKey = getIntent().getStringExtra(EXTRA_POST_KEY);
        // Without a key there is no post path to read, so creating the activity fails.
        if (mPostKey == null) {
            throw new IllegalArgumentException("Must pass EXTRA_POST_KEY");
        }

        // Initialize Database
        postRef = FirebaseDatabase.getInstance().getReference()
                .child("posts").child(mPostKey);

        // Initialize Views

        titleView = (TextView) findViewById(R.id.post_title);
        starButton = (LikeButton) findViewById(R.id.star);
        bodyView = (TextView) findViewById(R.id.post_body);
        commentButton = (Button)findViewById(R.id.comment_btn);
        imageView = (SimpleDraweeView)findViewById(R.id.post_image_view);

        commentButton.setOnClickListener(this);

        // Both buttons start invisible and show once the post has loaded.
        starButton.setVisibility(View.INVISIBLE);
        commentButton.setVisibility(View.INVISIBLE);

    }

    /**
     * A new listener is attached on every start and detached on every stop, so only one is active
     * during each started period.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Add value event listener to the post
        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                // Get Post object and use the values to update the UI
                final FeedPost post = dataSnapshot.getValue(FeedPost.class);

                titleView.setText(post.title);
                PostDetailActivity.this.getSupportActionBar().setTitle(post.title);
                bodyView.setText(post.body);
                imageView.setVisibility(View.VISIBLE);

                // The count comes from the post node; for example, commentCount 3 shows
                // COMMENTS(3).
                commentButton.setText("COMMENTS("+String.valueOf(post.commentCount)+")");
                starButton.setVisibility(View.VISIBLE);
                commentButton.setVisibility(View.VISIBLE);

                Uri uri  = Uri.parse(post.url);

                // resizes the image view to the aspect ratio of the loaded image
                BaseControllerListener controllerListener =
                        new BaseControllerListener() {
                            public void setIntermediateAspectRatio(String id, ImageInfo imageInfo) {
                                // Width divided by height; for example, an 800 by 600 image gives
                                // 1.333, so the view's height follows from its width.
                                imageView.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
                            }

                            public void setFinalAspectRatio(String id, ImageInfo imageInfo, Animatable anim) {
                                if (imageInfo != null) {
                                    imageView.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
                                }
                            }

                            @Override
                            public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                                // Fresco passes the image info as an Object, so it is cast back to
                                // ImageInfo before the ratio is computed.
                                setFinalAspectRatio(id, (ImageInfo) imageInfo, anim);
                            }

                            @Override
                            public void onIntermediateImageSet(String id, Object imageInfo) {
                                setIntermediateAspectRatio(id, (ImageInfo) imageInfo);
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                            }
                        };

                // ResizeOptions ask Fresco to decode the image at about 400 by 600 pixels instead
                // of full size.
                ImageRequest imageRequest =
                        ImageRequestBuilder.newBuilderWithSource(uri)
                                .setResizeOptions(new ResizeOptions(400, 600))
                                .build();

                // setUri builds a request from the uri, and the later setImageRequest replaces it
                // with the resized request, so the resize options apply.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setControllerListener(controllerListener)
                        .setUri(uri)
                        .setImageRequest(imageRequest)
                        .build();

                imageView.setController(controller);

                // The likes map under likes/<postKey>, where toggleLike writes, is keyed by user
                // id. Any present key counts as liked, whatever its value.
                FirebaseDatabase.getInstance().getReference().child("likes").child(mPostKey)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot likes) {
                        // this post has been liked already, or not
                        starButton.setLiked(likes.getValue() != null
                                && ((HashMap<String, Object>) likes.getValue()).containsKey(getCurrentUserId()));
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
                // Set again on every post update, replacing the previous listener; each click
                // reads the likes again before writing.
                starButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.google.firebase.database.DatabaseReference postLikes = FirebaseDatabase.getInstance()
                                .getReference()
                                .child("likes").child(mPostKey);

                        toggleLike(postLikes);
                    }
                });


            }

            // Toggles the current user's like. With no stored likes, it writes a map with this
            // user set to true. If this user is present, it writes back the stored map without
            // them. Otherwise it adds this user to the stored map, keeping the other likes.
            private void toggleLike(final com.google.firebase.database.DatabaseReference postLikes) {
                // postLikes.getKey() is mPostKey, so likeRef points at the same likes/<key> node
                // that was passed in.
                likeRef = FirebaseDatabase.getInstance()
                        .getReference()
                        .child("likes").child(postLikes.getKey());

                // A single read of the current likes map decides which write follows.
                likeRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                        Toast.makeText(PostDetailActivity.this.context, "hello", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() == null){
                            // this user has not liked the post prior to this
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put(getCurrentUserId(), true);
                            // updateChildren merges only this user's key, leaving other users'
                            // entries in place.
                            likeRef.updateChildren(map);
                            starButton.setLiked(true);

                        } else if (((HashMap<String, Boolean>)dataSnapshot.getValue()).get(getCurrentUserId()) != null){
                            //post has already been liked
                            Map<String, Object> map = new HashMap<String, Object>();
                            // The stored map replaces the new empty one, so removing this user
                            // keeps every other like.
                            map = (HashMap<String, Object>) dataSnapshot.getValue();
                            map.remove(getCurrentUserId());

                            // setValue writes the whole node, so the map without this user
                            // replaces what was read.
                            likeRef.setValue(map);
                            starButton.setLiked(false);

                        } else {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put(getCurrentUserId(), true);
                            likeRef.updateChildren(map);
                            starButton.setLiked(true);
                        }
                    }
                });
            }

            // Called when the post read is cancelled or denied; it logs the error and shows a
            // short toast, leaving the views as they were.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Getting Post failed, log a message
                timber.log.Timber.w("loadPost:onCancelled"+ databaseError.getMessage());
                Toast.makeText(PostDetailActivity.this, "Failed to load post.",
                        Toast.LENGTH_SHORT).show();
            }
        };
        // Fires once with the current post and again on every change, so the screen follows edits
        // while the activity is started.
        postRef.addValueEventListener(postListener);

        // Keep copy of post listener so we can remove it when app stops
        this.postListener = postListener;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Remove post value event listener
        if (postListener != null) {
            // Detaching here stops post callbacks while the activity is stopped; onStart attaches
            // a new listener.
            postRef.removeEventListener(postListener);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the comment button is handled here; clicks from any other view are ignored.
        int i = v.getId();
        if (i == R.id.comment_btn) {
            Intent intent = new Intent(PostDetailActivity.this, CommentsActivity.class);
            intent.putExtra(EXTRA_POST_KEY, mPostKey);
            startActivity(intent);
        }
    }
}
