/*
 * Lets the user write a post with a required title, an optional body and either one cropped image
 * or a set of gallery images, then hands it off when the user submits it. Images arrive through
 * onActivityResult: the album picker fills selectedImages and shows a list fragment, while the
 * chooser and crop path sets selectedImageUri and a Fresco preview, each hiding the other's view.
 * On submit the user record is read once from Firebase, and the post goes to AlbumUploadService or
 * PostUploadService, or is written straight under pending-posts, depending on which image state is
 * set. A storage permission request can pause the crop path, which keeps the picked URI until the
 * permission result comes back.
 */
package com.solmerio.sclfamily.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.fragment.PostListFragment;
import com.solmerio.sclfamily.model.FeedPost;
import com.solmerio.sclfamily.model.UserProfile;
import com.solmerio.sclfamily.services.AlbumUploadService;
import com.solmerio.sclfamily.services.PostUploadService;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewPostActivity extends BaseActivity {

    private static final String TAG = NewPostActivity.class.getSimpleName();
    private static final String REQUIRED = "Required";

    private DatabaseReference database;

    private EditText titleField;
    private EditText bodyField;

    /**
     * Cropped image URI. When it is non-null the post is a single-image post, and it wins over
     * selectedImages at submit because submitPost checks it first. An album selection clears it.
     */
    private Uri selectedImageUri = null;
    private SimpleDraweeView imagePreview;
    private Button addImageButton;
    private Button addAlbumButton;

    private FloatingActionMenu fabMenu;
    private FloatingActionButton imageFab;
    private FloatingActionButton albumFab;
    private FrameLayout fragmentContainer;

    private ArrayList<String> selectedImages = new ArrayList<>();
    /**
     * Sent to the album picker as its "limit" extra.
     */
    private int imageLimit =5;

    /**
     * Image URI held while READ_EXTERNAL_STORAGE is requested, so that onRequestPermissionsResult
     * can still start the crop.
     */
    private Uri pendingPermissionUri;

    /**
     * Opens the crop screen with guidelines; its result comes back under
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCrop(Uri uri) {
        CropImage.activity(uri).setGuidelines(CropImageView.Guidelines.ON).start(this);
    }

    /**
     * Stores the list reference that is passed in; it does not copy the elements.
     */
    public void setSelectedImages(ArrayList<String> selectedImages) {
        this.selectedImages = selectedImages;
    }

    public ArrayList<String> getSelectedImages() {
        return selectedImages;
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Gallery activity result, can be null if cancelled.
        if (requestCode == 2000 && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");

            // Store the selected image paths
            if (images.size()>0) {
                // Choosing an album drops any cropped image, so submit takes the album path.
                selectedImageUri=null;
                imagePreview.setVisibility(View.GONE);
                ArrayList<String> selectedImagesArr = new ArrayList<String>();
                for (Image item : images) {
                    selectedImagesArr.add("file:///" + item.path);
                }
                setSelectedImages(selectedImagesArr);
                fragmentContainer.setVisibility(View.VISIBLE);
                PostListFragment newFragment = new PostListFragment();
                // replace() swaps out whatever is in the container, so repeated album picks leave
                // one PostListFragment tagged "postFragment".
                getSupportFragmentManager().beginTransaction().replace(R.id.container, newFragment, "postFragment").commit();
            } else {
                // An empty pick only hides the list; the earlier selectedImages stay as they are.
                fragmentContainer.setVisibility(View.GONE);
            }
        }


        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {

            // Resolves the URI of the image the user chose in the chooser.
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                //Request permissions
                pendingPermissionUri = imageUri;
                // Request code 0 is not checked in onRequestPermissionsResult; only
                // pendingPermissionUri and the grant result decide what happens there.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            } else {
                startCrop(imageUri);
            }
        }

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The result is read before resultCode is checked, because both the success branch and
            // the error branch use it.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // selectedImages is not cleared here, but the cropped URI set below still takes
                // precedence at submit.
                fragmentContainer.setVisibility(View.GONE);
                        imagePreview.setVisibility(View.VISIBLE);

                ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo,
                                                Animatable animatable) {
                        if (imageInfo != null) {
                            // The aspect ratio is width over height as a float; for example,
                            // 800x600 gives 1.333.
                            imagePreview.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
                        }
                    }

                    @Override
                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                        imagePreview.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                    }
                };

                // Decoding is capped near 400x600 for the preview; the full-size URI is still the
                // one uploaded.
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(result.getUri())
                        .setResizeOptions(new ResizeOptions(400, 600)).build();

                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setControllerListener(controllerListener)
                        .setUri(result.getUri())
                        .setImageRequest(request).build();

                imagePreview.setController(controller);

                // Kept for submitPost, which uploads this single image through PostUploadService.
                selectedImageUri = result.getUri();

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The buttons and the floating action menu start the same two pickers; their results
        // arrive in onActivityResult.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post);

        getSupportActionBar().setTitle("New Post");

        // Initialize Database
        database = FirebaseDatabase.getInstance().getReference();

        imagePreview = (SimpleDraweeView) findViewById(R.id.imagePost);
        addImageButton = (Button) findViewById(R.id.addImage);
        fragmentContainer = (FrameLayout) findViewById(R.id.container);

        titleField = (EditText) findViewById(R.id.field_title);
        bodyField = (EditText) findViewById(R.id.field_body);

        addAlbumButton = (Button) findViewById(R.id.addAlbum);
        addAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewPostActivity.this, AlbumSelectActivity.class);
                intent.putExtra("limit", imageLimit);
                // Request code 2000 must match the album branch in onActivityResult.
                startActivityForResult(intent, 2000);
            }
        });

        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start picker to get image for cropping and then use the image in cropping activity
                CropImage.startPickImageActivity(NewPostActivity.this);
            }
        });

        // The preview stays INVISIBLE, keeping its space, until a crop succeeds; an album pick
        // sets it to GONE.
        imagePreview.setVisibility(View.INVISIBLE);

        fabMenu = (FloatingActionMenu) findViewById(R.id.album_fab_button);
        albumFab = (FloatingActionButton) findViewById(R.id.fab1);
        imageFab = (FloatingActionButton) findViewById(R.id.fab2);
        albumFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewPostActivity.this, AlbumSelectActivity.class);
                intent.putExtra("limit", imageLimit);
                startActivityForResult(intent, 2000);
            }
        });

        imageFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CropImage.startPickImageActivity(NewPostActivity.this);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu resource.
        getMenuInflater().inflate(R.menu.new_post, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the "post" menu item is handled here; other items go to the superclass, whose
        // return value is passed back.
        final int id = item.getItemId();
        boolean result = true;
        if (id == R.id.post) {
            submitPost();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * The title must be non-empty; the body may be empty. The user record is read once per submit,
     * and a submit made while the form is disabled by an earlier one does nothing.
     */
    private void submitPost() {
        if (!titleField.isEnabled()) {
            return;
        }
        final String title = titleField.getText().toString();
        final String body = bodyField.getText().toString();

        // Title is required
        if (TextUtils.isEmpty(title)) {
            titleField.setError(REQUIRED);
            return;
        }

        // Disable the form so there are no multi-posts
        setFormEnabled(false);

        // Get user information
        final String userId = getCurrentUserId();
        // A single read, so the listener fires once for each submit and is not kept for later
        // changes.
        database.child("users").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Get user information
                UserProfile user = dataSnapshot.getValue(UserProfile.class);
                // The same user snapshot is also mapped to FeedPost, and only its approvedBy is
                // used, on the text-only path.
                FeedPost post = dataSnapshot.getValue(FeedPost.class);

                if (user == null) {
                    // User is null, error out
                    timber.log.Timber.e("User " + userId + " is unexpectedly null");
                    Toast.makeText(NewPostActivity.this,
                            "Error: could not fetch user.",
                            Toast.LENGTH_SHORT).show();
                    setFormEnabled(true);
                    return;
                } else {
                    // Write new post
                    if (selectedImageUri==null) {
                        // The album path passes the first path as extra_file_uri and the whole
                        // list as post_images.
                        if (getSelectedImages().size()>0) {
                            startService(new Intent(NewPostActivity.this, AlbumUploadService.class)
                                    .putExtra("extra_file_uri", getSelectedImages().get(0).toString())
                                    .putExtra("user_id", userId)
                                    .putExtra("user_name", user.username)
                                    .putExtra("post_title", title)
                                    .putExtra("post_body", body)
                                    .putExtra("url_profile_pic", user.photoUrl)
                                    .putStringArrayListExtra("post_images", selectedImages)
                                    .setAction("action_upload"));
                        } else {
                            // A text-only post skips the upload services and is written straight
                            // to pending-posts with an empty image string.
                            submitPendingPost(userId,user.username,title,body,"",user.photoUrl,post.approvedBy);
                        }
                    } else {
                        // A cropped image is passed as the Uri itself, not as a string as in the
                        // album path.
                        startService(new Intent(NewPostActivity.this, PostUploadService.class)
                                .putExtra("extra_file_uri", selectedImageUri)
                                .putExtra("user_id", userId)
                                .putExtra("user_name", user.username)
                                .putExtra("post_title", title)
                                .putExtra("post_body", body)
                                .putExtra("url_profile_pic", user.photoUrl)
                                .setAction("action_upload"));
                    }
                }

                // Re-enable the form; the activity finishes once the dialog is dismissed
                setFormEnabled(true);

                // The dialog cannot be cancelled, so the Okay button is the only way it closes and
                // the activity finishes.
                new AlertDialog.Builder(NewPostActivity.this)
                        .setIcon(R.mipmap.app_icon)
                        .setCancelable(false)
                        .setTitle("Thank you")
                        .setMessage("Your post will go live shortly.")
                        .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .show();
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                // Cancellation only logs the error and unlocks the form; the user sees no message
                // and can submit again.
                timber.log.Timber.w("getUser:onCancelled" + firebaseError.getMessage());
                setFormEnabled(true);
            }
        });
    }

    /**
     * Writes the post under a new key that push() generates on the device, through one
     * updateChildren call on pending-posts; the final FeedPost argument is null.
     */
    private void submitPendingPost(String userId, String username, String title, String body, String uri, String profilePicUrl, String approvedBy) {
        String key = database.child("pending-posts").push().getKey();
        FeedPost post = new FeedPost(userId, username, title, body,uri,profilePicUrl, approvedBy,null);
        Map<String, Object> postValues = post.toMap();

        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(key, postValues);
        database.child("/pending-posts/").updateChildren(childUpdates);
    }

    /**
     * Only the title and body are toggled; submitPost uses the title's enabled state as its guard
     * against a second submit.
     */
    private void setFormEnabled(boolean enabled) {
        titleField.setEnabled(enabled);
        bodyField.setEnabled(enabled);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The crop resumes only if a URI is pending and the first permission was granted; a denial
        // or an empty result shows the cancel message.
        if (pendingPermissionUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCrop(pendingPermissionUri);
        } else {
            Toast.makeText(this, R.string.cancelling_permission_msg, Toast.LENGTH_LONG).show();
        }
    }
}
