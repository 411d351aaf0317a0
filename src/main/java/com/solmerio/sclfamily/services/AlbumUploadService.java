/*
 * Uploads an album's images one at a time to Firebase Storage, then writes a single pending post
 * holding their download URLs. onStartCommand starts the chain with an empty URL list, and each
 * successful upload appends its URL and calls uploadNext again. writePendingPost runs once every
 * image has a URL, while a failure stops the chain without writing a post.
 */
package com.solmerio.sclfamily.services;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.solmerio.sclfamily.model.FeedPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the images of an album one after another to photos/, then writes one pending post whose
 * url is the first download URL and urls all of them, in the order they were picked.
 */
public class AlbumUploadService extends PostUploadService {

    public static final String POST_IMAGES = "post_images";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        timber.log.Timber.d("onStartCommand:" + intent + ":" + startId);
        // Other actions do nothing; beginTask here is matched by exactly one endTask, after either
        // a failed upload or the post write.
        if (ACTION_UPLOAD.equals(intent.getAction())) {
            beginTask();
            showUploadNotification();
            uploadNext(intent, intent.getStringArrayListExtra(POST_IMAGES), new ArrayList<String>());
        }
        // If the process is killed, the system restarts the service with this same intent, and the
        // chain starts again from the first image.
        return START_REDELIVER_INTENT;
    }

    /**
     * urls.size() is both the count done and the index of the next image: with three images and
     * two URLs, images.get(2) is uploaded next, and once three URLs exist the post is written.
     */
    private void uploadNext(final Intent intent, final ArrayList<String> images, final ArrayList<String> urls) {
        if (urls.size() == images.size()) {
            writePendingPost(intent, urls);
            return;
        }
        final Uri fileUri = Uri.parse(images.get(urls.size()));
        FirebaseStorage.getInstance().getReference().child("photos").child(fileUri.getLastPathSegment())
                .putFile(fileUri)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        urls.add(taskSnapshot.getMetadata().getDownloadUrl().toString());
                        uploadNext(intent, images, urls);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        timber.log.Timber.w("uploadAlbum:onFailure" + exception);
                        // The chain ends here: no further image is tried and no post is written.
                        showResultNotification(null, fileUri);
                        endTask();
                    }
                });
    }

    private void writePendingPost(Intent intent, ArrayList<String> urls) {
        DatabaseReference database = FirebaseDatabase.getInstance().getReference();
        String key = database.child("pending-posts").push().getKey();
        // approvedBy is null for a post written to pending-posts.
        FeedPost post = new FeedPost(intent.getStringExtra(USER_ID), intent.getStringExtra(USER_NAME),
                intent.getStringExtra(POST_TITLE), intent.getStringExtra(POST_BODY), urls.get(0),
                intent.getStringExtra(URL_PROFILE_PIC), null, urls);
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/pending-posts/" + key, post.toMap());
        // The post goes only under pending-posts; its push key is made on the device before
        // anything is written.
        database.updateChildren(childUpdates);
        showResultNotification(Uri.parse(urls.get(0)), Uri.parse(intent.getStringExtra(EXTRA_FILE_URI)));
        endTask();
    }
}
