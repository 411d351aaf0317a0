package com.solmerio.sclfamily.viewholder;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.d.d;
import com.facebook.imagepipeline.l.a_2;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.b_2;
import com.google.firebase.database.c;
import com.google.firebase.database.e;
import com.google.firebase.database.g;
import com.google.firebase.database.o;
import com.like.LikeButton;
import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.model.LikedUser;
import com.solmerio.sclfamily.model.Post2;
import com.solmerio.sclfamily.model.UserProfile;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * Row for a published post. bindToPost also attaches listeners to post-comments/<postKey> and
 * likes/<postKey>, and reads users/<post.uid> for the author photo.
 */
public class PostViewHolder extends RecyclerView.v {

    public TextView titleView;
    public TextView authorView;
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

    private e mUserReference;
    private e mLikeReference;
    private e mCommentReference;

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

    /**
     * post.likes must be non-null because its key set is copied. post.timeStamp is read as epoch
     * milliseconds.
     */
    public void bindToPost(String postKey, Post2 post, View.OnClickListener starClickListener, View.OnClickListener starListener, View.OnClickListener commentListener, View.OnClickListener imageListener, View.OnClickListener authorInfoListener) {
        // Bind Post to ViewHolder, setting OnClickListener for the star button
        titleView.setText(post.title);
        authorView.setText(post.author);

        PrettyTime pretty = new PrettyTime();

        long timeStamp = post.timeStamp;
        long newTimeStamp = timeStamp;

        Date date = new Date(newTimeStamp);
        String dateString = pretty.format(date);
        timeStampView.setText(dateString);

        List<String> likesList = new ArrayList<>(post.likes.keySet());

        mCommentReference = g.a()
                .b()
                .a("post-comments")
                .a(postKey);

        mCommentReference.a(new o(){
            @Override
            public void onDataChange(b_2 dataSnapshot) {
                if (dataSnapshot.a() == null) {
                    // The null branch shows a zero count instead of leaving the previous post's
                    // text on a reused holder.
                    commentBtn.setText("COMMENTS" + "(0)");
                } else  {
                    commentBtn.setText("COMMENTS" + "(" + dataSnapshot.b() + ")");
                }
            }

            @Override
            public void onCancelled(c databaseError) {

            }
        });

        mLikeReference = g.a()
                .b()
                .a("likes")
                .a(postKey);

            mLikeReference.a(new o() {
                @Override
                public void onDataChange(b_2 dataSnapshot) {
                    if (dataSnapshot.a() == null) {
                        numStarsView.setText("0");
                    } else  {
                        numStarsView.setText(dataSnapshot.b()+"");
                    }
                }

                @Override
                public void onCancelled(c databaseError) {

                }
            });


        mUserReference = g.a()
                .b()
                .a("users")
                .a(post.uid);

        mUserReference.b(new o(){
            @Override
            public void onCancelled(c databaseError) {
            }

            @Override
            public void onDataChange(b_2 dataSnapshot) {
                // With no profile, userLiked and the author photo stay as they were from any
                // earlier bind.
                UserProfile user = dataSnapshot.a(UserProfile.class);

                if(user!=null){

                    String username = user.username;
                    String userID = user.id;
                    String userPhoto = user.photoUrl;

                    userLiked = new LikedUser(username,userPhoto,userID);

                    if(user.photoUrl!=null) {

                        Uri uri = Uri.parse(user.photoUrl);
                        a_2 request = com.facebook.imagepipeline.l.b_2.a(uri)
                                .a(new d(50, 50))
                                .m();

                        com.facebook.drawee.c.a_2 controller = com.facebook.drawee.a.a.c.a()
                                .a(postAuthorPhoto.getController())
                                .b(request)
                                .k();

                        postAuthorPhoto.setController(controller);
                    }

                }

            }

        });



        bodyView.setText(post.body);
        // Same rule as the pending row: a null or empty url hides the image and overlay. When url
        // is set, post.urls must be non-null, and more than one url shows "+N more".
        if(post.url==null||post.url.equals("")){
            postImage.setVisibility(View.GONE);
            waterMarkView.setVisibility(View.GONE);

        }else{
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

        // The star icon and its row share one listener, so a tap on either acts the same. The
        // liked-list icon and its layout do likewise below.
        starView.setOnClickListener(starClickListener);
        likeLinearLayout.setOnClickListener(starClickListener);

        starList.setOnClickListener(starListener);
        likeLayout.setOnClickListener(starListener);

        userInfoLayout.setOnClickListener(authorInfoListener);

    }

    public String getUid() {
        return FirebaseAuth.a().b().a();
    }
}
