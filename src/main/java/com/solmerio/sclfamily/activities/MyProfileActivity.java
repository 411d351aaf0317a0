/*
 * Lets the signed-in user view and edit their profile and replace their photo. onCreate reads
 * users/<uid> once to fill the text fields and load the photo. The save button calls saveProfile,
 * which rereads the same node, keeps name, role and photo URL from it, takes the five other fields
 * from the inputs and writes the whole profile back before returning to the dashboard. Tapping the
 * photo starts a picker whose result goes through onActivityResult, an optional storage permission
 * request and a crop. The cropped image is shown and passed to uploadPhoto, which stores it and
 * writes its download URL to the database and to shared preferences.
 */
package com.solmerio.sclfamily.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.model.UserProfile;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

public class MyProfileActivity extends BaseActivity implements View.OnClickListener {

    EditText departmentInput;
    EditText teamInput;
    EditText extensionInput;
    EditText mobileInput;
    EditText aboutMeInput;

    TextView profileNameView;

    Button saveButton;

    SimpleDraweeView profilePic;

    private DatabaseReference usersRef;

    private StorageReference storageRef;

    /**
     * Error text set on the first empty input when saving.
     */
    private static final String REQUIRED = "Required";

    SharedPreferences preferences = null;

    /**
     * Set to the cropped image's URI just before uploadPhoto, which reads it from here.
     */
    private android.net.Uri photoUri = null;

    final Context context = this;

    /**
     * Taken when the activity object is constructed, before onCreate, and used for the first
     * profile read; saveProfile and the upload callback fetch the id again instead.
     */
    final String uid = getCurrentUserId();


    /**
     * The crop result comes back to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCrop(Uri uri) {
        // Guidelines ON shows grid lines over the crop area.
        CropImage.activity(uri).setGuidelines(CropImageView.Guidelines.ON).start(this);
    }


    /**
     * Reads the stored profile first because the form does not edit name, role or photo URL, and
     * the write below replaces the whole node.
     */
    private void saveProfile(){
        final String uid = getCurrentUserId();

        FirebaseDatabase.getInstance().getReference().child("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                UserProfile user = dataSnapshot.getValue(UserProfile.class);
                String nameNew = user.username;
                String roleNew = user.role;
                String photoUrlNew = user.photoUrl;

                final String departmentNew = departmentInput.getText().toString();
                final String teamNew = teamInput.getText().toString();
                final String extensionNew = extensionInput.getText().toString();
                final String mobilenoNew = mobileInput.getText().toString();
                final String aboutmeNew = aboutMeInput.getText().toString();

                // Checks run in field order and only the first empty field gets the error; with
                // team and mobile both empty, only team is marked and nothing is saved.
                if(TextUtils.isEmpty(departmentNew)){
                    departmentInput.setError(REQUIRED);
                }else if(TextUtils.isEmpty(teamNew)){
                    teamInput.setError(REQUIRED);
                }else if(TextUtils.isEmpty(extensionNew)){
                    extensionInput.setError(REQUIRED);
                }else if(TextUtils.isEmpty(mobilenoNew)){
                    mobileInput.setError(REQUIRED);
                }else if(TextUtils.isEmpty(aboutmeNew)){
                    aboutMeInput.setError(REQUIRED);
                }
                else {

                    UserProfile userProfile = new UserProfile(uid,
                            nameNew, roleNew, photoUrlNew, departmentNew, extensionNew, mobilenoNew, teamNew,
                            aboutmeNew);
                    // setValue replaces users/<uid> with this object, so any child the object does
                    // not carry is dropped.
                    usersRef.child("users").child(uid).setValue(userProfile);


                // The fields are cleared and the dashboard is opened without waiting for the write
                // to finish.
                departmentInput.setText(null);
                teamInput.setText(null);
                extensionInput.setText(null);
                mobileInput.setText(null);
                aboutMeInput.setText(null);

                Intent goToDashboard = new Intent(context, DashboardActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing dashboard in the task to the top by
                // finishing the activities above it.
                goToDashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(goToDashboard);

                }

            }

            // A failed read ends the save silently; nothing is written and the form stays as it
            // is.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        getSupportActionBar().setTitle("My Profile");

        // Root reference; paths are built from it with child("users").
        usersRef = FirebaseDatabase.getInstance().getReference();

        // The same preferences file that uploadPhoto writes the photo URL into.
        preferences = getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);

        departmentInput = (EditText) findViewById(R.id.department_et);
        teamInput = (EditText) findViewById(R.id.team_et);
        extensionInput = (EditText) findViewById(R.id.extension_et);
        mobileInput = (EditText) findViewById(R.id.mobileno_et);
        aboutMeInput = (EditText) findViewById(R.id.abtme_et);

        profileNameView = (TextView) findViewById(R.id.profile_name_tv);

        profilePic  = (SimpleDraweeView) findViewById(R.id.myprofilePic);

        saveButton = (Button) findViewById(R.id.btn_profile);

        // Keeps the keyboard hidden when the screen opens, even though the fields are editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);




        //shows data from user model
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                UserProfile user = dataSnapshot.getValue(UserProfile.class);
                final String photoUrl = user.photoUrl;
                String name = user.username;
                String department = user.department;
                String team = user.team;
                String mobileno = user.mobileno;
                String aboutme = user.aboutme;
                String extension = user.extension;

                profileNameView.setText(name);
                departmentInput.setText(department);
                teamInput.setText(team);
                mobileInput.setText(mobileno);
                aboutMeInput.setText(aboutme);
                extensionInput.setText(extension);

                // The stored photo is decoded at about 200 by 200 pixels; passing the old
                // controller lets Fresco reuse it.
                ImageRequest imageRequest =
                        ImageRequestBuilder.newBuilderWithSource(Uri.parse(photoUrl))
                                .setResizeOptions(new ResizeOptions(200,200))
                                .build();

                AbstractDraweeController controller =
                        Fresco.newDraweeControllerBuilder()
                                .setOldController(profilePic.getController())
                                .setImageRequest(imageRequest)
                                .build();

                profilePic.setController(controller);


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                saveProfile();

            }
        });

        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked image returns to onActivityResult under
                // PICK_IMAGE_CHOOSER_REQUEST_CODE.
                CropImage.startPickImageActivity(MyProfileActivity.this);
            }
        });



        storageRef = FirebaseStorage.getInstance().getReference();

        usersRef = FirebaseDatabase.getInstance().getReference();


    }

    /**
     * NewApi is suppressed for requestPermissions, a call added in API level 23.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker result: the image URI is taken from the returned intent; if reading it needs
        // storage permission, the URI is kept in pendingUri and the crop waits for
        // onRequestPermissionsResult.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                pendingUri = imageUri;
                requestPermissions(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_READ_EXTERNAL_STORAGE);
            } else {
                startCrop(imageUri);
            }
        }

        // This is checked separately from the picker branch. This code carries the cropped result.
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            // The result is read before the result code is checked, so it is also available to the
            // error toast below.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {

                BaseControllerListener listener =
                        new BaseControllerListener() {
                            public void onIntermediateImage(String id, ImageInfo imageInfo) {
                                // The ratio is width over height; a 400 by 600 image gives 400 /
                                // 600, about 0.667.
                                profilePic.setAspectRatio(
                                        (float) imageInfo.getWidth() / imageInfo.getHeight());
                            }

                            public void onFinalImage(String id, ImageInfo imageInfo, Animatable animatable) {
                                // The final callback checks for null info before dividing; the
                                // intermediate one does not.
                                if (imageInfo != null) {
                                    profilePic.setAspectRatio(
                                            (float) imageInfo.getWidth() / imageInfo.getHeight());
                                }
                            }

                            // Fresco passes the info as Object; these overrides cast it and
                            // forward to the typed methods above.
                            @Override
                            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                                onFinalImage(id, (ImageInfo) imageInfo, animatable);
                            }

                            @Override
                            public void onIntermediateImageSet(String id, Object imageInfo) {
                                onIntermediateImage(id, (ImageInfo) imageInfo);
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                            }
                        };

                // ResizeOptions(400, 600) asks for decoding at about 400 by 600 pixels.
                ImageRequest imageRequest =
                                ImageRequestBuilder.newBuilderWithSource(result.getUri())
                                .setResizeOptions(new ResizeOptions(400,600))
                                .build();

                AbstractDraweeController controller =
                        Fresco.newDraweeControllerBuilder()
                                .setControllerListener(listener)
                                .setUri(result.getUri())
                                .setImageRequest(imageRequest)
                                .build();

                profilePic.setController(controller);

                // Stored before uploadPhoto, which reads this field rather than taking a
                // parameter.
                photoUri = result.getUri();

                uploadPhoto();

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // result.getError() supplies the cropper's exception text.
                Toast.makeText(this, "Cropping failed: " + result.getError(),
                        Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Holds a picked image URI while the storage permission request is open.
     */
    private Uri pendingUri;

    /**
     * Request code passed with the storage permission request.
     */
    private static final int MY_PERMISSIONS_READ_EXTERNAL_STORAGE = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The crop starts only if a URI is pending and the first result is a grant; a denial, or
        // an empty result array as given when the request is interrupted, shows the cancel
        // message.
        if (pendingUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCrop(pendingUri);
        } else {
            Toast.makeText(this, R.string.cancelling_permission_msg,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uploads to photos/<last path segment of photoUri>; a crop URI ending in cropped123.jpg is
     * stored as photos/cropped123.jpg, so two images with the same last segment go to the same
     * path.
     */
    private void uploadPhoto() {
        // [START upload_from_uri]
        StorageReference photoRef = storageRef.child("photos")
                .child(photoUri.getLastPathSegment());

        // Upload file to Firebase Storage
        timber.log.Timber.d("uploadProfileFromUri:dst:" + photoRef.getPath());
        // putFile runs asynchronously; uploadPhoto returns at once and the listeners run when the
        // upload ends.
        photoRef.putFile(photoUri)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                        // Get the public download URL
                        Uri downloadUrl = taskSnapshot.getDownloadUrl();

                        // Only the photoUrl child is written here, leaving the other profile
                        // fields as they are.
                        final String uid = getCurrentUserId();
                        // add profile pic url to db
                        usersRef.child("users").child(uid).child("photoUrl").setValue(downloadUrl.toString());

                        SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.preference_file_key),
                                MODE_PRIVATE).edit();
                        editor.putString(getString(R.string.photo_url),downloadUrl.toString());
                        // commit writes the preference synchronously on the thread running this
                        // callback.
                        editor.commit();

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    // A failed upload is only logged; the new image stays shown in profilePic
                    // while the stored URL keeps its old value.
                    @Override
                    public void onFailure(Exception exception) {
                        // Upload failed
                        timber.log.Timber.w("uploadProfileFromUri:onFailure" +
                                exception
                        );

                    }
                });
        // [END upload_from_uri]
    }

    @Override
    public void onClick(View v) {

    }

}
