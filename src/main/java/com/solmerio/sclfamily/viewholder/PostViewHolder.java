/*
 * Binds a published post into a feed row: text, relative age, the first image with a "+N more"
 * overlay, and tap targets for likes, the like list, comments, the image and the author. It keeps
 * live counts of comments and likes on screen through Firebase value listeners. Before attaching
 * new listeners it detaches those of the previous post, so a reused row updates only for its
 * current post. A one-shot read of the author's profile fills the author photo and a LikedUser for
 * that author.
 */
package com.solmerio.sclfamily.viewholder;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.like.LikeButton;
import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.model.LikedUser;
import com.solmerio.sclfamily.model.FeedPost;
import com.solmerio.sclfamily.model.UserProfile;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * Row for a published post. bindToPost also attaches listeners to post-comments/<postKey> and
 * likes/<postKey>, removing those of the post bound before, and reads users/<post.uid> for the
 * author photo.
 */
public class PostViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public TextView authorView;
    /**
     * Button the like tap is wired to; starList opens the list of users who liked the post.
     */
    public LikeButton starView;
    public LikeButton starList;
    public TextView bodyView;
    private LinearLayout likeLayout;
    private LinearLayout likeLinearLayout;
    private LinearLayout userInfoLayout;
    public Button commentBtn;


    public SimpleDraweeView postImage;
    public FrameLayout waterMarkView;
    public TextView numStarsView;
    public SimpleDraweeView postAuthorPhoto;
    public TextView timeStampView;
    public TextView imageCount;

    /**
     * Set on every bind. Only mCommentReference is null-checked before removal, because both the
     * comment and like references are always assigned together.
     */
    private DatabaseReference mUserReference;
    private DatabaseReference mLikeReference;
    private DatabaseReference mCommentReference;
    private ValueEventListener mLikeListener;
    /**
     * Kept so that the next bind can pass the same instances to removeEventListener; a different
     * instance would not detach them.
     */
    private ValueEventListener mCommentListener;
    /** The like state listener that a list attaches for the bound post, on likedRef. */
    public DatabaseReference likedRef;
    /**
     * Public slots that a list fills for the bound post; nothing in this class reads them.
     */
    public ValueEventListener likedListener;

    /**
     * Built from the author's profile in users/<post.uid>, not from the signed-in user.
     */
    LikedUser userLiked;

    public PostViewHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.post_title);
        authorView = itemView.findViewById(R.id.post_author);
        starView = itemView.findViewById(R.id.star);
        starList = itemView.findViewById(R.id.likedList);
        likeLayout = itemView.findViewById(R.id.star_layout);
        likeLinearLayout = itemView.findViewById(R.id.like_linerLayout);
        userInfoLayout = itemView.findViewById(R.id.post_author_layout);
        commentBtn = itemView.findViewById(R.id.comment_btn);

        postAuthorPhoto = itemView.findViewById(R.id.post_author_photo);
        postImage = itemView.findViewById(R.id.postImage);
        numStarsView = itemView.findViewById(R.id.post_num_stars);
        bodyView = itemView.findViewById(R.id.post_body);
        waterMarkView = itemView.findViewById(R.id.view_to_hide);
        timeStampView = itemView.findViewById(R.id.post_time_stamp);
        imageCount = itemView.findViewById(R.id.image_count);

    }

    public void bindToPost(String postKey, FeedPost post, View.OnClickListener starClickListener, View.OnClickListener starListener, View.OnClickListener commentListener, View.OnClickListener imageListener, View.OnClickListener authorInfoListener) {
        // Bind Post to ViewHolder, setting OnClickListener for the star button
        titleView.setText(post.title);
        authorView.setText(post.author);

        PrettyTime pretty = new PrettyTime();

        long timeStamp = post.timeStamp;

        Date date = new Date(timeStamp);
        String dateString = pretty.format(date);
        timeStampView.setText(dateString);

        // post.likes must be non-null, since its key set is copied.
        List<String> likesList = new ArrayList<>(post.likes.keySet());

        // Skipped on the first bind, when nothing is attached yet.
        if (mCommentReference != null) {
            mCommentReference.removeEventListener(mCommentListener);
            mLikeReference.removeEventListener(mLikeListener);
        }
        mCommentReference = FirebaseDatabase.getInstance()
                .getReference()
                .child("post-comments")
                .child(postKey);

        // Fires once with current data and then on every change until removed. A missing node
        // gives "COMMENTS(0)"; three children give "COMMENTS(3)".
        mCommentListener = mCommentReference.addValueEventListener(new ValueEventListener(){
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() == null) {
                    commentBtn.setText("COMMENTS" + "(0)");
                } else  {
                    commentBtn.setText("COMMENTS" + "(" + dataSnapshot.getChildrenCount() + ")");
                }
            }

            // On cancellation the button keeps its last text.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        mLikeReference = FirebaseDatabase.getInstance()
                .getReference()
                .child("likes")
                .child(postKey);

            // Each child of likes/<postKey> counts as one like, so the count is the number of
            // users listed there.
            mLikeListener = mLikeReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() == null) {
                        numStarsView.setText("0");
                    } else  {
                        numStarsView.setText(dataSnapshot.getChildrenCount()+"");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });


        // Reassigned on each bind; the key check in the callback below compares against this
        // latest reference.
        mUserReference = FirebaseDatabase.getInstance()
                .getReference()
                .child("users")
                .child(post.uid);

        // Reads once and detaches itself, so unlike the two listeners above it needs no removal.
        mUserReference.addListenerForSingleValueEvent(new ValueEventListener(){
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // An answer for the author of a post bound before is dropped. With no profile,
                // userLiked and the author photo stay as they were from any earlier bind.
                if (!dataSnapshot.getKey().equals(mUserReference.getKey())) return;
                UserProfile user = dataSnapshot.getValue(UserProfile.class);

                if(user!=null){

                    String username = user.username;
                    String userID = user.id;
                    String userPhoto = user.photoUrl;

                    userLiked = new LikedUser(username,userPhoto,userID);

                    // The photo is set only when the profile has a photo URL, resized to 50x50.
                    if(user.photoUrl!=null) {

                        Uri uri = Uri.parse(user.photoUrl);
                        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                                .setResizeOptions(new ResizeOptions(50, 50))
                                .build();

                        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setOldController(postAuthorPhoto.getController())
                                .setImageRequest(request)
                                .build();

                        postAuthorPhoto.setController(controller);
                    }

                }

            }

        });



        bodyView.setText(post.body);
        if(post.url==null||post.url.equals("")){
            postImage.setVisibility(View.GONE);
            waterMarkView.setVisibility(View.GONE);

        }else{
            // Example: three urls show "+2 more"; a single url hides the overlay.
            if(post.urls.size() > 1){
                imageCount.setText("+"+ (post.urls.size()-1) +" more");
                waterMarkView.setVisibility(View.VISIBLE);
            }else{
                waterMarkView.setVisibility(View.GONE);
            }
            postImage.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse(post.url);
            postImage.setImageURI(uri);
        }


        postImage.setOnClickListener(imageListener);

        commentBtn.setOnClickListener(commentListener);

        // The star button and its surrounding layout share one listener, so a tap on either does
        // the same thing. The like-list button and its layout share another.
        starView.setOnClickListener(starClickListener);
        likeLinearLayout.setOnClickListener(starClickListener);

        starList.setOnClickListener(starListener);
        likeLayout.setOnClickListener(starListener);

        userInfoLayout.setOnClickListener(authorInfoListener);

    }

    /**
     * Requires a signed-in user: getCurrentUser returns null otherwise, and this call throws
     * NullPointerException.
     */
    public String getUid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }
}
