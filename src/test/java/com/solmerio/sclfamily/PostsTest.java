package com.solmerio.sclfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.darsh.multipleimageselect.models.Image;
import com.solmerio.sclfamily.activities.DashboardActivity;
import com.solmerio.sclfamily.activities.NewPostActivity;
import com.solmerio.sclfamily.model.FeedPost;
import com.solmerio.sclfamily.model.UserProfile;
import com.solmerio.sclfamily.services.AlbumUploadService;
import com.solmerio.sclfamily.services.PostUploadService;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PostsTest {

    @Before
    public void author() throws Exception {
        Firebase.reset("emp1002");
        Firebase.set("users/emp1002", new UserProfile("emp1002", "Vikram Shah", "Engineer", "https://127.0.0.1/1002.png", "", "", "", "", ""));
    }

    @Test
    public void textPostLandsInPendingPosts() throws Exception {
        NewPostActivity activity = compose("Town hall", "Friday at 4");
        submit(activity);

        FeedPost post = onlyPending();
        assertEquals("Town hall", post.title);
        assertEquals("Friday at 4", post.body);
        assertEquals("emp1002", post.uid);
        assertEquals("Vikram Shah", post.author);
        assertEquals("", post.url);
        assertEquals("https://127.0.0.1/1002.png", post.url_profile_pic);
        assertNull(post.approvedBy);
        assertTrue(post.timeStamp > 0);
    }

    @Test
    public void croppedImagePostIsUploadedAndLandsInPendingPosts() throws Exception {
        NewPostActivity activity = compose("Offsite", "");
        activity.findViewById(R.id.addImage).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("picked.png"))));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        submit(activity);

        Intent upload = shadowOf(activity).getNextStartedService();
        assertEquals(PostUploadService.class.getName(), upload.getComponent().getClassName());
        run(PostUploadService.class, upload);
        FeedPost post = onlyPending();
        assertEquals("Offsite", post.title);
        assertTrue(post.url.startsWith("file:"));
        assertTrue(new File(Uri.parse(post.url).getPath()).length() > 0);
        assertTrue(Uri.parse(post.url).getPath().contains("/photos/"));
    }

    @Test
    public void albumOfTwoImagesLandsAsOnePendingPostWithBothUrls() throws Exception {
        NewPostActivity activity = compose("Team day", "Pictures");
        activity.findViewById(R.id.addAlbum).performClick();
        ShadowActivity.IntentForResult select = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5, select.intent.getIntExtra("limit", 0));
        ArrayList<Image> images = new ArrayList<>(Arrays.asList(
                new Image(image("one.png").getPath()), new Image(image("two.png").getPath())));
        shadowOf(activity).receiveResult(select.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));
        submit(activity);

        Intent upload = shadowOf(activity).getNextStartedService();
        assertEquals(AlbumUploadService.class.getName(), upload.getComponent().getClassName());
        run(AlbumUploadService.class, upload);
        FeedPost post = onlyPending();
        assertEquals(2, post.urls.size());
        assertEquals(post.urls.get(0), post.url);
        assertTrue(post.urls.get(0).endsWith("/photos/one.png"));
        assertTrue(post.urls.get(1).endsWith("/photos/two.png"));
    }

    @Test
    public void anEmptyTitleIsRequired() throws Exception {
        NewPostActivity activity = compose("", "Body only");
        shadowOf(activity).clickMenuItem(R.id.post);

        assertEquals("Required", ((EditText) activity.findViewById(R.id.field_title)).getError().toString());
        assertNull(Firebase.read("pending-posts", Object.class));
    }

    @Test
    public void anApproverApprovesAndRejectsPendingPosts() throws Exception {
        submit(compose("Approve me", "a"));
        submit(compose("Reject me", "b"));
        approver(true);
        DashboardActivity dashboard = FeedTest.dashboard();
        android.support.v7.widget.RecyclerView pending = FeedTest.list(dashboard, 2);

        FeedTest.row(pending, "Approve me").findViewById(R.id.approveBtn).performClick();
        FeedTest.row(pending, "Reject me").findViewById(R.id.declineBtn).performClick();
        Loop.until(() -> pending.getAdapter().getItemCount() == 0);

        assertNull(Firebase.read("pending-posts", Object.class));
        Map<?, ?> posts = Firebase.read("posts", HashMap.class);
        assertEquals(1, posts.size());
        Map<?, ?> published = (Map<?, ?>) posts.values().iterator().next();
        assertEquals("Approve me", published.get("title"));
        assertEquals("1001", published.get("approvedBy"));
        String key = (String) posts.keySet().iterator().next();
        assertEquals("Approve me", Firebase.read("user-posts/emp1002/" + key + "/title", String.class));
    }

    @Test
    public void aNonApproversDashboardHasNoPendingTab() {
        approver(false);
        assertEquals(2, ((ViewPager) FeedTest.dashboard().findViewById(R.id.dashboard_pager)).getAdapter().getCount());
        approver(true);
        assertEquals(3, ((ViewPager) FeedTest.dashboard().findViewById(R.id.dashboard_pager)).getAdapter().getCount());
    }

    private static void approver(boolean authority) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putBoolean(context.getString(R.string.authority), authority)
                .putString(context.getString(R.string.emp_id), "1001").commit();
    }

    private static NewPostActivity compose(String title, String body) {
        DashboardActivity dashboard = FeedTest.dashboard();
        shadowOf(dashboard).clickMenuItem(R.id.action_new_post);
        NewPostActivity activity = Robolectric.buildActivity(NewPostActivity.class,
                FeedTest.next(dashboard, NewPostActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.field_title)).setText(title);
        ((EditText) activity.findViewById(R.id.field_body)).setText(body);
        return activity;
    }

    private static void submit(NewPostActivity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.post);
        Loop.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog thanks = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your post will go live shortly.", ((TextView) thanks.findViewById(android.R.id.message)).getText().toString());
        thanks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Loop.until(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    private static <S extends Service> void run(Class<S> service, Intent intent) throws Exception {
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        Loop.until(() -> {
            try {
                return Firebase.read("pending-posts", Object.class) != null;
            } catch (InterruptedException e) {
                return false;
            }
        });
    }

    private static FeedPost onlyPending() throws Exception {
        Map<?, ?> pending = Firebase.read("pending-posts", HashMap.class);
        assertEquals(1, pending.size());
        return Firebase.read("pending-posts/" + pending.keySet().iterator().next(), FeedPost.class);
    }

    private static File image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
