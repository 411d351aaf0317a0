/*
 * Shows one colleague's profile, read from the Realtime Database node users/<id>, where the id
 * comes in as an intent extra. onCreate looks up the views, makes the mobile number open the
 * dialer, and builds the database reference. onStart attaches a value listener that fills the text
 * fields and loads the photo through Fresco each time the record changes. onStop detaches that
 * same listener, so the screen listens only while it is visible.
 */
package com.solmerio.sclfamily.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import timber.log.Timber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.model.UserProfile;

public class ColleagueDetailsActivity extends BaseActivity {

    /**
     * Callers put the colleague's database key under this name. It must be present, or onCreate
     * throws.
     */
    public static final String EXTRA_USER_KEY = "user_id";

    TextView nameTv;
    SimpleDraweeView photoView;
    TextView extensionTv;
    TextView useridTv;
    TextView mobileTv;
    TextView teamNameTv;
    TextView departmentTv;
    TextView aboutTv;

    private DatabaseReference userRef;
    /**
     * Holds the listener attached in onStart so that onStop can remove that exact instance.
     */
    private ValueEventListener userListener;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colleague_details);
        android.support.v7.app.ActionBar ab = getSupportActionBar();
        ab.setTitle("Colleague Details");

        // Get colleague id from extras
        userId = getIntent().getStringExtra(EXTRA_USER_KEY);
        // Without a key there is no users/<id> path to read, so the activity refuses to start.
        if (userId == null) {
            throw new IllegalArgumentException("Must pass EXTRA_USER_KEY");
        }

        departmentTv = (TextView)findViewById(R.id.department_tv);
        teamNameTv  = (TextView)findViewById(R.id.team_name_tv);
        useridTv = (TextView)findViewById(R.id.userid_no_tv);
        nameTv = (TextView)findViewById(R.id.colleague_name);
        extensionTv = (TextView)findViewById(R.id.extension_no_tv);
        mobileTv = (TextView)findViewById(R.id.mobile_no_tv);
        // The underline marks the number as tappable. The click handler below reads whatever text
        // the listener last set.
        mobileTv.setPaintFlags(mobileTv.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
        aboutTv = (TextView)findViewById(R.id.aboutme_text_tv);
        photoView =  (SimpleDraweeView) findViewById(R.id.colleague_photo);

        mobileTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Open the dialer with the colleague's mobile number
                String mobileNo = "tel:" + mobileTv.getText().toString();
                // ACTION_DIAL only fills in the dialer. The user still places the call, so no call
                // permission is involved. The number text is prefixed with the tel: scheme to form
                // the data URI.
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                phoneIntent.setData(Uri.parse(mobileNo));
                startActivity(phoneIntent);
            }
        });

        // The reference is built once here and shared by onStart, which attaches the listener, and
        // onStop, which detaches it.
        userRef = FirebaseDatabase.getInstance().getReference().child("users").child(userId);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new listener is made on every start. addValueEventListener delivers the current data
        // first and then fires again on each later change.
        ValueEventListener userListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                UserProfile user = dataSnapshot.getValue(UserProfile.class);
                // No record under users/<id> leaves the screen as it is.
                if (user == null) return;
                departmentTv.setText(user.department);
                teamNameTv.setText(user.team);
                useridTv.setText(user.id);
                nameTv.setText(user.username);
                mobileTv.setText(user.mobileno);
                extensionTv.setText(user.extension);
                aboutTv.setText(user.aboutme);

                // When photoUrl is null or empty, no request is made and the view keeps whatever
                // image it already had.
                if(!TextUtils.isEmpty(user.photoUrl)) {
                    // The resize options ask Fresco to decode the photo at about 200x200 rather
                    // than at full size.
                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(user.photoUrl))
                            .setResizeOptions(new ResizeOptions(200,200))
                            .build();

                    // Passing the old controller lets Fresco reuse it instead of allocating a new
                    // one on each update.
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setOldController(photoView.getController())
                            .setImageRequest(request)
                            .build();

                    photoView.setController(controller);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Loading the colleague failed, log a message
                Timber.w("loadPost:onCancelled" + databaseError.getMessage());
                // The outer activity is the toast's context, because inside the anonymous listener
                // "this" is the listener.
                Toast.makeText(ColleagueDetailsActivity.this, "Failed to load Colleague Details.",
                        Toast.LENGTH_SHORT).show();
            }
        };
        userRef.addValueEventListener(userListener);

        // Keep copy of user listener so we can remove it when app stops
        this.userListener = userListener;

    }

    @Override
    public void onStop() {
        super.onStop();

        // Remove user value event listener
        if (userListener != null) {
            // Removing the listener here matches the add in onStart. Without it, each stop/start
            // cycle would leave one more listener updating the views.
            userRef.removeEventListener(userListener);
        }

    }
}
