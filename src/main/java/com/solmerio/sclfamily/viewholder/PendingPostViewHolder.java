/*
 * Fills a pending-post row with the post's title, author, body, a relative age, the author photo
 * and the first image. When the post has more than one image, an overlay shows how many more there
 * are. Approve, decline and image taps go to listeners supplied by the caller on each bind, so a
 * reused row always acts on the post it currently shows.
 */
package com.solmerio.sclfamily.viewholder;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.model.FeedPost;

import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

public class PendingPostViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public TextView authorView;
    public TextView bodyView;
    public SimpleDraweeView postImage;
    /**
     * Overlay holding imageCount; shown only when the post has more than one image.
     */
    public final FrameLayout waterMarkView;
    public SimpleDraweeView postAuthorPhoto;
    Button approveBtn;
    Button declineBtn;
    public TextView timeStampView;
    public TextView imageCount;


    public PendingPostViewHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.post_title);
        authorView = itemView.findViewById(R.id.post_author);
        approveBtn = itemView.findViewById(R.id.approveBtn);
        declineBtn = itemView.findViewById(R.id.declineBtn);
        postAuthorPhoto = itemView.findViewById(R.id.post_author_photo);
        postImage = itemView.findViewById(R.id.postImage);

        bodyView = itemView.findViewById(R.id.post_body);
        waterMarkView = itemView.findViewById(R.id.view_to_hide);
        timeStampView = itemView.findViewById(R.id.post_time_stamp);
        imageCount = itemView.findViewById(R.id.image_count);

    }

    public void bindToPost(FeedPost post, View.OnClickListener approvedClickListener, View.OnClickListener declinedClickListener, View.OnClickListener showImages) {
        // Bind Post to ViewHolder
        titleView.setText(post.title);
        authorView.setText(post.author);
        bodyView.setText(post.body);

        // PrettyTime turns the millisecond timestamp into a phrase relative to now, so the text
        // can go stale until the row is bound again.
        PrettyTime pretty = new PrettyTime();
        long timeStamp = post.timeStamp;
        Date date = new Date(timeStamp);
        String dateString = pretty.format(date);
        timeStampView.setText(dateString);

        // With no profile picture the photo view keeps whatever a previously bound post set, since
        // rows are reused.
        if(post.url_profile_pic!=null) {

            Uri uri = Uri.parse(post.url_profile_pic);
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(50, 50))
                    .build();

            // Passing the old controller lets Fresco reuse it rather than build a new one on every
            // bind.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(postAuthorPhoto.getController())
                    .setImageRequest(request)
                    .build();

            postAuthorPhoto.setController(controller);
        }


        // A null or empty url hides both the image and its overlay. Otherwise post.urls must be
        // non-null, since its size is read.
        if(post.url==null||post.url.equals("")){
            postImage.setVisibility(View.GONE);
            waterMarkView.setVisibility(View.GONE);
        }else{
            if(post.urls.size() > 1){
                // Example: three urls show "+2 more". With one url the overlay is hidden, and its
                // old text is left in place.
                imageCount.setText("+"+ (post.urls.size()-1)  +" more");
                waterMarkView.setVisibility(View.VISIBLE);
            }else{
                waterMarkView.setVisibility(View.GONE);
            }
            postImage.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse(post.url);
            postImage.setImageURI(uri);
        }

        approveBtn.setOnClickListener(approvedClickListener);
        declineBtn.setOnClickListener(declinedClickListener);
        postImage.setOnClickListener(showImages);

    }
}
