/*
 * RecyclerView adapter that shows each string in a list as an image loaded with Fresco.
 * onCreateViewHolder inflates R.layout.fragment_album into an ImageViewHolder. onBindViewHolder
 * passes the holder to bindPost, which parses the string at that position as a Uri and builds a
 * request with 400 by 600 resize options. It then attaches a controller whose listener sets the
 * view's aspect ratio to the loaded image's width over height. getItemCount reads the size of the
 * list given to the constructor each time it is called.
 */
package com.solmerio.sclfamily.fragment;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.solmerio.sclfamily.R;

import java.util.List;

public class PostAdapter extends RecyclerView.Adapter {


    /**
     * Kept as the reference passed in. The adapter never calls notify methods itself.
     */
    private final List<String> items;
    public PostAdapter(List<String> items) {

        this.items = items;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Create a new View
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_album, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         // The cast holds because onCreateViewHolder here always returns an ImageViewHolder.
         bindPost((ImageViewHolder)holder, position);
        }

    public void bindPost(final ImageViewHolder holder, int position) {

        holder.postItem=items.get(position);
        // Uri.parse does not validate the string, so a malformed entry only fails when Fresco
        // tries to load it.
        Uri uri = Uri.parse(items.get(position).toString());

        // Resizes the image view to the loaded image's aspect ratio
        BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                // The float cast avoids integer division. For an 800 by 600 image the ratio is
                // 800/600, about 1.33, where integer division would give 1.
                holder.image.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo,
                           Animatable animatable) {
                // A null ImageInfo skips the update and leaves the current aspect ratio in place.
                if (imageInfo == null) {
                    return;
                }
                holder.image.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
            }

            @Override
            public void onFailure(String id, Throwable throwable) {


            }
        };

        // ResizeOptions(400, 600) asks Fresco to decode near 400 wide by 600 high rather than at
        // full size, which keeps memory per cell bounded.
        final ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new ResizeOptions(400, 600)).build();

        // setImageRequest is called after setUri, so the request carrying the resize options is
        // the one the controller loads.
        final AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener).setUri(uri).setImageRequest(request)
                .build();

        // On a recycled holder, the new controller replaces the load that was bound to this view
        // before.
        holder.image.setController(controller);
    }

    /**
     * This is a non-static inner class, so each holder keeps a reference to its adapter instance.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set in bindPost to the string at the bound position.
         */
        public String postItem;
        public final SimpleDraweeView image;
        public final View container;


        public ImageViewHolder(View view) {
            super(view);
            container=view;

            // The inflated layout must contain a SimpleDraweeView with id post_image, or this cast
            // fails.
            image =  (SimpleDraweeView) view.findViewById(R.id.post_image);
        }


        @Override
        public String toString() {
            // Appends a single quote to the default ViewHolder text.
            return super.toString() + "'";
        }
    }


}
