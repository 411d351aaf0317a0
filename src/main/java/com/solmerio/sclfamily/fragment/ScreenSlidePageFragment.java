package com.solmerio.sclfamily.fragment;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.google.firebase.database.ValueEventListener;
import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.model.FeedPost;

/**
 * One slideshow page showing the single image whose URI was given to newInstance.
 */
public class ScreenSlidePageFragment extends Fragment {

    public static final String URI_POST_IMAGE = "page";
    private String uriString;
    SimpleDraweeView postImage;
    private TextView titleView;
    private TextView bodyView;

    /**
     * The URI goes into a Bundle under URI_POST_IMAGE, and onCreate reads the same key back into
     * uriString.
     */
    public static ScreenSlidePageFragment newInstance(String imageUri) {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putString(URI_POST_IMAGE, imageUri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_screen_slide_page, container, false);

        postImage = (SimpleDraweeView) rootView.findViewById(R.id.post_image);
        bodyView = (TextView) rootView.findViewById(R.id.mpost_body);
        titleView = (TextView) rootView.findViewById(R.id.mpost_title);


        // uriString is only set in onCreate, so that must have run by now. Uri.parse throws on
        // null.
        Uri uri = Uri.parse(uriString);

        // Adjust the aspect ratio of the image view to the loaded image
        BaseControllerListener listener = new BaseControllerListener() {
            public void onIntermediateImage(String id, ImageInfo imageInfo) {
                // This is float division of getWidth() by getHeight(): 800 and 600 give about 1.33, where int
                // division would give 1. A zero getHeight() yields Infinity, not an exception.
                postImage.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
            }

            @Override
            public void onIntermediateImageSet(String id, Object imageInfo) {

                // Casts and forwards to the typed overload; any other type throws
                // ClassCastException.
                onIntermediateImage(id, (ImageInfo) imageInfo);

            }

            public void onFinalImage(String id, ImageInfo imageInfo, Animatable anim) {
                // Null image info leaves the current aspect ratio unchanged.
                if (imageInfo != null) {
                    postImage.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
                }
            }

            @Override
            public void onFailure(
                    String id,
                   Throwable throwable) {
            }

            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                onFinalImage(id, (ImageInfo) imageInfo, animatable);
            }
        };

        // Set up image request with resize
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(400, 600)).build();

        // Controller
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(listener)
                .setUri(uri)
                .setImageRequest(imageRequest)
                .build();

        postImage.setController(controller);

        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Get Post object and use the values to update the UI
                FeedPost post = dataSnapshot.getValue(FeedPost.class);
                bodyView.setText(post.body);
                titleView.setText(post.title);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };




        return rootView;
    }

    /**
     * Reads back the URI stored by newInstance under the same key.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uriString = getArguments().getString(URI_POST_IMAGE);
    }
}
