/*
 * Tests the Dashboard's feed against the Firebase database. Before each test, two user profiles
 * and two posts are written, and emp1002 is signed in. Tests open a tab, find rows by title and
 * follow the intents the rows start to the likers, comments, slideshow and detail screens. The
 * static helpers dashboard, list, row, titlesTopDown and next are shared with DashboardTest and
 * LeaveTest. The tall h2000dp screen lets every row be laid out at once, which list and row need
 * because they only see laid-out children.
 */
package com.solmerio.sclfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.solmerio.sclfamily.activities.CommentsActivity;
import com.solmerio.sclfamily.activities.DashboardActivity;
import com.solmerio.sclfamily.activities.LikedActivity;
import com.solmerio.sclfamily.activities.PostDetailActivity;
import com.solmerio.sclfamily.activities.ScreenSlideActivity;
import com.solmerio.sclfamily.model.FeedPost;
import com.solmerio.sclfamily.model.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FeedTest {

    /**
     * Push key of the emp1001 post "Welcome", set in posts() and used to build its likes and
     * comments paths.
     */
    private String older;
    /**
     * Push key of the emp1002 post "Offsite", the only post of the signed-in user.
     */
    private String newer;

    @Before
    public void posts() throws Exception {
        // Resets the database and signs in emp1002, so the My Posts tab and the likes written by
        // the UI belong to that user.
        Firebase.reset("emp1002");
        Firebase.set("users/emp1001", new UserProfile("emp1001", "Asha Rao", "Manager", "https://127.0.0.1/1001.png", "", "", "", "", ""));
        Firebase.set("users/emp1002", new UserProfile("emp1002", "Vikram Shah", "Engineer", "https://127.0.0.1/1002.png", "", "", "", "", ""));
        older = publish(new FeedPost("emp1001", "Asha Rao", "Welcome", "Hello all", "", "", "1001", null));
        // This post has a list of two images, which the slideshow test later counts as pager
        // pages.
        newer = publish(new FeedPost("emp1002", "Vikram Shah", "Offsite", "Photos", "file:///a.jpg", "", "1001",
                new ArrayList<>(Arrays.asList("file:///a.jpg", "file:///b.jpg"))));
    }

    @Test
    public void feedListsPostsNewestFirst() throws Exception {
        RecyclerView list = list(dashboard(), 0);
        // The newer post is published second, yet it must be shown first. Titles are read in
        // screen order, not child order.
        assertEquals(Arrays.asList("Offsite", "Welcome"), titlesTopDown(list));
    }

    @Test
    public void myPostsListsOnlyTheSignedInUsersPosts() throws Exception {
        RecyclerView list = list(dashboard(), 1);
        // Tab 1 lists only emp1002's post, read from that user's user-posts entry.
        assertEquals(Arrays.asList("Offsite"), titlesTopDown(list));
    }

    @Test
    public void likingAndUnlikingChangesCountAndStar() throws Exception {
        View row = row(list(dashboard(), 0), "Welcome");
        TextView count = row.findViewById(R.id.post_num_stars);
        View star = row.findViewById(R.id.star);

        star.performClick();
        // The count changes only after the like comes back through the database, so the test waits
        // for the text instead of checking it at once.
        Loop.until(() -> count.getText().toString().equals("1"));
        assertEquals("1", count.getText().toString());
        assertTrue(((ViewGroup) star).getChildAt(0).isSelected());
        assertEquals(Boolean.TRUE, Firebase.read("likes/" + older + "/emp1002", Boolean.class));

        star.performClick();
        Loop.until(() -> count.getText().toString().equals("0"));
        assertEquals("0", count.getText().toString());
        assertFalse(((ViewGroup) star).getChildAt(0).isSelected());
        // After the only like is removed, the post's whole likes node reads as null, not as an
        // empty map.
        assertNull(Firebase.read("likes/" + older, Object.class));
    }

    @Test
    public void aRowBoundToAnotherPostFollowsOnlyThatPost() throws Exception {
        RecyclerView list = list(dashboard(), 0);
        RecyclerView.ViewHolder reused = list.getChildViewHolder(row(list, "Welcome"));
        // Rebinds the Welcome row's holder to the Offsite position, then changes Welcome's likes
        // and comments. The asserts require that listeners from the earlier binding no longer
        // write into the reused row.
        list.getAdapter().bindViewHolder(reused, list.getChildAdapterPosition(row(list, "Offsite")));
        Firebase.set("likes/" + older + "/emp1002", true);
        // Writes one comment under child c1 as a map with a text field.
        Firebase.set("post-comments/" + older + "/c1", new HashMap<>(java.util.Collections.singletonMap("text", "Hi")));
        Loop.until(() -> true);

        assertEquals("Offsite", ((TextView) reused.itemView.findViewById(R.id.post_title)).getText().toString());
        assertEquals("0", ((TextView) reused.itemView.findViewById(R.id.post_num_stars)).getText().toString());
        assertFalse(((ViewGroup) reused.itemView.findViewById(R.id.star)).getChildAt(0).isSelected());
        assertEquals("COMMENTS(0)", ((TextView) reused.itemView.findViewById(R.id.comment_btn)).getText().toString());
    }

    @Test
    public void likersListShowsWhoLiked() throws Exception {
        Map<String, Object> likes = new HashMap<>();
        likes.put("emp1001", true);
        likes.put("emp1002", true);
        // emp1009 has no user profile, so only the two users with profiles are expected as rows,
        // in the order Asha Rao then Vikram Shah.
        likes.put("emp1009", true);
        Firebase.set("likes/" + older, likes);
        DashboardActivity dashboard = dashboard();
        row(list(dashboard, 0), "Welcome").findViewById(R.id.likedList).performClick();

        LikedActivity liked = Robolectric.buildActivity(LikedActivity.class, next(dashboard, LikedActivity.class)).setup().get();
        RecyclerView likers = liked.findViewById(R.id.recycler_likes);
        Loop.until(() -> likers.getChildCount() == 2);
        assertEquals("Asha Rao", ((TextView) likers.getChildAt(0).findViewById(R.id.comment_author)).getText().toString());
        assertEquals("Vikram Shah", ((TextView) likers.getChildAt(1).findViewById(R.id.comment_author)).getText().toString());
    }

    @Test
    public void commentsAreListedAndANewOneAppears() throws Exception {
        DashboardActivity dashboard = dashboard();
        row(list(dashboard, 0), "Welcome").findViewById(R.id.comment_btn).performClick();
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, next(dashboard, CommentsActivity.class)).setup().get();
        RecyclerView list = comments.findViewById(R.id.recycler_comments);
        EditText field = comments.findViewById(R.id.field_comment_text);

        // Posting with an empty field sets the error "Required" and adds no comment.
        comments.findViewById(R.id.button_post_comment).performClick();
        Loop.until(() -> field.getError() != null);
        assertEquals("Required", field.getError().toString());
        assertEquals(0, list.getAdapter().getItemCount());

        field.setText("Congratulations!");
        comments.findViewById(R.id.button_post_comment).performClick();
        Loop.until(() -> list.getChildCount() == 1);
        assertEquals("Congratulations!", ((TextView) list.getChildAt(0).findViewById(R.id.comment_body)).getText().toString());
        assertEquals("Vikram Shah", ((TextView) list.getChildAt(0).findViewById(R.id.comment_author)).getText().toString());
        // After a successful post, the input field is emptied.
        assertEquals("", field.getText().toString());
    }

    @Test
    public void aCommentOnAPostGoneFromTheFeedIsStillAdded() throws Exception {
        DashboardActivity dashboard = dashboard();
        View mine = row(list(dashboard, 1), "Offsite");
        // Only the posts entry is removed; the user-posts copy keeps the row on My Posts, and the
        // comment must still be saved and shown.
        Firebase.set("posts/" + newer, null);
        mine.findViewById(R.id.comment_btn).performClick();
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, next(dashboard, CommentsActivity.class)).setup().get();
        Loop.until(() -> true);

        ((EditText) comments.findViewById(R.id.field_comment_text)).setText("Still here");
        comments.findViewById(R.id.button_post_comment).performClick();
        RecyclerView list = comments.findViewById(R.id.recycler_comments);
        Loop.until(() -> list.getChildCount() == 1);
        assertEquals("Still here", ((TextView) list.getChildAt(0).findViewById(R.id.comment_body)).getText().toString());
    }

    @Test
    public void imagesOpenTheSlideshowAndAPostWithoutOpensTheDetail() throws Exception {
        DashboardActivity dashboard = dashboard();
        RecyclerView list = list(dashboard, 0);
        // A post with images opens the slideshow, with one pager page per image URL: two here.
        row(list, "Offsite").findViewById(R.id.postImage).performClick();
        ScreenSlideActivity slides = Robolectric.buildActivity(ScreenSlideActivity.class, next(dashboard, ScreenSlideActivity.class)).setup().get();
        assertEquals(2, ((ViewPager) slides.findViewById(R.id.pager)).getAdapter().getCount());

        // The like is written before the detail screen opens, so the screen must show the star as
        // selected.
        Firebase.set("likes/" + older + "/emp1002", true);
        row(list, "Welcome").findViewById(R.id.postImage).performClick();
        Intent detail = next(dashboard, PostDetailActivity.class);
        // Welcome has no image, so tapping it opens the detail screen, keyed by the post's push
        // key in the extra "post_key".
        assertEquals(older, detail.getStringExtra("post_key"));
        PostDetailActivity details = Robolectric.buildActivity(PostDetailActivity.class, detail).setup().get();
        TextView body = details.findViewById(R.id.post_body);
        Loop.until(() -> body.getText().length() > 0);
        assertEquals("Hello all", body.getText().toString());
        ViewGroup star = details.findViewById(R.id.star);
        assertEquals(View.VISIBLE, star.getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.comment_btn).getVisibility());
        assertTrue(star.getChildAt(0).isSelected());
    }

    /** Writes an approved post the way approval does: to posts and to its author's user-posts. */
    private static String publish(FeedPost post) {
        // The key is made on the client by push, so the same key can be used under both paths.
        String key = FirebaseDatabase.getInstance().getReference().child("posts").push().getKey();
        Map<String, Object> update = new HashMap<>();
        update.put("/posts/" + key, post.toMap());
        update.put("/user-posts/" + post.uid + "/" + key, post.toMap());
        // A single updateChildren writes both locations together. The call is not awaited; later
        // reads go through the same database instance.
        FirebaseDatabase.getInstance().getReference().updateChildren(update);
        return key;
    }

    static DashboardActivity dashboard() {
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /** The list of the Dashboard's tab at that position, once it shows all its rows. */
    static RecyclerView list(DashboardActivity dashboard, int tab) throws Exception {
        ViewPager pager = dashboard.findViewById(R.id.dashboard_pager);
        pager.setCurrentItem(tab);
        // The fragment is taken from the adapter's getItem for that position, and the wait lasts
        // until that fragment has a view.
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        Loop.until(() -> page.getView() != null);
        RecyclerView list = page.getView().findViewById(R.id.messages_list);
        // Waits until at least one row exists and every adapter item has a laid-out row. A tab
        // with no items would keep this wait going.
        Loop.until(() -> list.getChildCount() > 0 && list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (((TextView) child.findViewById(R.id.post_title)).getText().toString().equals(title)) {
                return child;
            }
        }
        // An AssertionError names the missing title when no laid-out row shows it.
        throw new AssertionError("no row " + title);
    }

    static java.util.List<String> titlesTopDown(RecyclerView list) {
        java.util.List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        // Rows are sorted by their top edge, so the result follows the order on screen whatever
        // the child order is.
        rows.sort((a, b) -> Integer.compare(a.getTop(), b.getTop()));
        java.util.List<String> titles = new ArrayList<>();
        for (View row : rows) {
            titles.add(((TextView) row.findViewById(R.id.post_title)).getText().toString());
        }
        return titles;
    }

    static Intent next(android.app.Activity from, Class<?> screen) {
        // The shadow hands out each started intent once, so successive calls return successive
        // screens. If nothing was started, the next line fails with a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
