/*
 * Lists every child of the users node in a RecyclerView and filters it by name through a
 * SearchView in the action bar. ColleagueAdapter, created anew in each onStart, attaches a child
 * listener to users and keeps three lists in step. childKeys and allColleagues hold every user in
 * arrival order at matching indexes. colleagues holds the rows currently shown. onQueryTextChange
 * rebuilds colleagues from allColleagues. Change and removal events find a user by key in
 * allColleagues and then look for the same entry in colleagues. onStop detaches the listener and
 * empties the lists, and tapping a row that has a photo opens ColleagueDetailsActivity.
 */
package com.solmerio.sclfamily.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import timber.log.Timber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.model.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class ColleaguesActivity extends BaseActivity implements
        SearchView.OnQueryTextListener {

    private DatabaseReference usersRef;

    private RecyclerView recyclerView;
    /**
     * These are the rows on screen. Filtering and clear() assign a new list to this field, so code
     * must read the field each time rather than keep a reference to the list.
     */
    private List<UserProfile> colleagues = new ArrayList<>();
    /**
     * Every user received since the adapter was attached, at the same index as its key in the
     * adapter's childKeys. Search always filters from this list, so a shorter query brings back
     * users a longer one hid.
     */
    private List<UserProfile> allColleagues = new ArrayList<>();
    private String userId;
    public static final String EXTRA_USER_KEY = "userId";
    private ColleagueAdapter adapter;
    Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_colleagues);
        android.support.v7.app.ActionBar ab = getSupportActionBar();
        ab.setTitle("Colleagues");

        recyclerView = (RecyclerView)findViewById(R.id.recycler_colleagues);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        usersRef = FirebaseDatabase.getInstance().getReference().child("users");


        // This one-time read of the whole users node does not touch the lists. Rows come from the
        // child listener that ColleagueAdapter attaches in onStart.
        usersRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                UserProfile user = dataSnapshot.getValue(UserProfile.class);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
       this.menu = menu;
       getMenuInflater().inflate(R.menu.menu_search, menu);
       MenuItem searchViewItem = menu.findItem(R.id.search);

      // The SearchView comes from the menu item's action view. Registering this activity routes
      // every keystroke to onQueryTextChange.
      final SearchView searchViewAndroidActionBar = (SearchView) MenuItemCompat.getActionView(searchViewItem);
     searchViewAndroidActionBar.setOnQueryTextListener(this);

       return true;
   }

   @Override
   public boolean onQueryTextChange(String newText) {

       // The query and each username are lowercased, so matching ignores case. For example, the
       // query "ANN" becomes "ann", and "Joanna" becomes "joanna", which contains it.
       newText = newText.toLowerCase();
       ArrayList<UserProfile> newList = new ArrayList<>();

       // The loop scans the full list rather than the shown one. An empty query matches everyone,
       // because every string contains "". If allColleagues is empty, the loop never runs and the
       // shown rows stay as they were.
       for(UserProfile colleague : allColleagues){
           try {


               // A null colleague or username throws here. The catch shows one toast per such
               // entry and skips it, and that pass does not call replaceList.
               String name = colleague.getUsername().toLowerCase();

               if (name.contains(newText)) {
                   newList.add(colleague);
               }

                  // replaceList runs after each entry with the matches so far. The last pass that
                  // completes leaves the full result on screen, because newList does not change on
                  // a pass that throws.
                  adapter.replaceList(newList);
           }
           catch (NullPointerException e) {

               Toast.makeText(this, "User does not exist", Toast.LENGTH_SHORT).show();


           }


       }

       return true;
   }
   @Override
   public boolean onQueryTextSubmit(String query) {
       // Returning false leaves submit to SearchView's own handling. The list is already filtered
       // on each keystroke.
       return false;
   }

    SearchView.OnCloseListener closeListener = new SearchView.OnCloseListener() {

        @Override
        public boolean onClose() {
            return false;
        }

    };


    @Override
      public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        // Only the search item is handled here. Any other id returns false so the framework can
        // deal with it.
        switch (item.getItemId())
        {
            case R.id.search:
                onSearchRequested();
                break;
            default:
                result = false;
                break;
        }

        return result;
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Replaces colleagues with a new list holding the same users in the same order. The
        // adapter reads the field, so the rows shown do not change.
        List<UserProfile> items = new ArrayList<UserProfile>(colleagues);
        colleagues = new ArrayList<>();
        colleagues.addAll(items);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each new adapter attaches a new child listener. Firebase first delivers every existing
        // user through onChildAdded, which refills the lists that onStop emptied.
        adapter = new ColleagueAdapter(ColleaguesActivity.this, usersRef);
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Remove the child event listener and clear the lists
        adapter.stopListening();
        // After stopListening, the shown list and allColleagues are emptied so that the next
        // onStart's replay does not add duplicates. The old childKeys are dropped with the old
        // adapter.
        adapter.clear();
    }

    private class ColleagueViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView photoView;
        public TextView nameTv;
        public TextView departmentLabelTv;
        public TextView departmentTv;
        public TextView extensionLabelTv;
        public TextView extensionTv;
        View rootView;

        public ColleagueViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;

            nameTv = (TextView) itemView.findViewById(R.id.colleague_name);
            departmentLabelTv = (TextView) itemView.findViewById(R.id.colleague_department_tv);
            photoView = (SimpleDraweeView) itemView.findViewById(R.id.colleague_photo);
            departmentTv = (TextView) itemView.findViewById(R.id.department_tv);
            extensionLabelTv = (TextView) itemView.findViewById(R.id.extension_tv);
            extensionTv = (TextView) itemView.findViewById(R.id.extension_no_tv);

        }

    }
    /**
     * Owns the database listener and binds rows from the activity's colleagues list. One instance
     * lives from onStart to onStop.
     */
    private class ColleagueAdapter extends RecyclerView.Adapter {

        private ChildEventListener childListener;
        private Context context;
        /**
         * Holds database keys in arrival order. Position i is the key of allColleagues.get(i), and
         * both lists grow and shrink at the same index.
         */
        private List<String> childKeys = new ArrayList<>();
        private DatabaseReference ref;

        public ColleagueAdapter(Context context, DatabaseReference ref) {
            this.context = context;
            this.ref = ref;

            // Create child listener
            ChildEventListener childListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                    Timber.d("onChildAdded:" + dataSnapshot.getKey());

                    // A new user has been added, add it to the displayed list
                    UserProfile user = dataSnapshot.getValue(UserProfile.class);


                    // The key, the full list and the shown list each get the new user. It is
                    // appended to colleagues even while a search is active, so it shows regardless
                    // of the query.
                    childKeys.add(dataSnapshot.getKey());
                   colleagues.add(user);
                    allColleagues.add(user);
                    // The new row is the last one. For example, when colleagues reaches size 5,
                    // position 4 is inserted.
                    notifyItemInserted(colleagues.size() - 1);

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
                    Timber.d("onChildMoved:" + dataSnapshot.getKey());
                    UserProfile movedUser = dataSnapshot.getValue(UserProfile.class);
                    dataSnapshot.getKey();
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                    Timber.d("onChildChanged:" + dataSnapshot.getKey());

                    // A user has changed, use the key to determine if we are displaying this
                    // user and if so display the changed user.
                    UserProfile newUser = dataSnapshot.getValue(UserProfile.class);

                    String userKey = dataSnapshot.getKey();

                    // The key lookup is a linear scan over childKeys, and the index it finds also
                    // addresses allColleagues.
                    int userIndex = childKeys.indexOf(userKey);
                    if (userIndex > -1) {
                        // Replace with the new data: the key's index is that of allColleagues,
                        // and a search may show the user elsewhere or not at all
                        int shownIndex = colleagues.indexOf(allColleagues.set(userIndex, newUser));
                        // A shownIndex of -1 means the current search hides this user. Only
                        // allColleagues is updated, and the next query reads the new data from
                        // there.
                        if (shownIndex > -1) {
                            colleagues.set(shownIndex, newUser);

                            // Update the RecyclerView
                            notifyItemChanged(shownIndex);
                        }
                    } else {
                        Timber.w("onChildChanged:unknown_child:" + userKey);
                    }
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                    Timber.d("onChildRemoved:" + dataSnapshot.getKey());

                    // A user has been removed, use the key to determine if we are displaying this
                    // user and if so remove it.
                    String userKey = dataSnapshot.getKey();
                    int userIndex = childKeys.indexOf(userKey);
                    if (userIndex > -1) {
                        // Remove data from the key list, the full list and, where shown, the list
                        childKeys.remove(userIndex);
                        // remove(int) returns the removed profile, which is then looked for in the
                        // shown list. For example, a user at index 2 in childKeys who shows as row
                        // 0 under a search leads to notifyItemRemoved(0).
                        int shownIndex = colleagues.indexOf(allColleagues.remove(userIndex));
                        if (shownIndex > -1) {
                            colleagues.remove(shownIndex);

                            // Update the RecyclerView
                            notifyItemRemoved(shownIndex);
                        }
                    } else {
                        Timber.w("onChildRemoved:unknown_child:" + userKey);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Timber.w(context.getString(R.string.postComment_cancel_msg) + databaseError.getMessage());

                }

            };
            ref.addChildEventListener(childListener);

            // Store reference to listener so it can be removed on app stop
            this.childListener = childListener;
        }

        @Override
        public int getItemCount() {
            // The row count follows the shown list, so a search changes how many rows appear.
            return colleagues.size();
        }

        public ColleagueViewHolder createColleagueViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_colleagues, parent, false);

            // This empty handler never stays: bindColleague replaces or clears the row's click
            // listener on every bind.
            v.setOnClickListener(new View.OnClickListener() {
             @Override
                public void onClick(View v) {
               }
            });
            return new ColleagueViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            bindColleague((ColleagueViewHolder) holder,position);

        }

        public void bindColleague(ColleagueViewHolder holder, final int position) {
            // The position indexes the shown list, not allColleagues.
            final UserProfile user = colleagues.get(position);
            holder.departmentTv.setText(user.department);
            holder.nameTv.setText(user.username);
            holder.extensionTv.setText(user.extension);

            // Both the image and the tap-to-details handler are set only when photoUrl is present;
            // otherwise a reused row drops the previous user's photo and handler.
            if(user.photoUrl != null) {
                // The request decodes the photo at about 200x200, and reusing the old controller
                // avoids a new allocation per bind.
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(user.photoUrl))
                        .setResizeOptions(new ResizeOptions(200, 200))
                        .build();

                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(holder.photoView.getController())
                        .setImageRequest(request)
                        .build();
                holder.photoView.setController(controller);

                // A tap opens the details for whatever sits at the row's current index in the
                // colleagues list.
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the row is tapped, not captured at bind time,
                        // so inserts or removals since the bind still open the user now at that
                        // row.
                        recyclerView.scrollToPosition(holder.getAdapterPosition());
                        UserProfile user = colleagues.get(holder.getAdapterPosition());
                        // The tapped user's id is stored in the activity field and passed as the
                        // extra the details screen requires.
                        userId = user.id;

                        Intent intent = new Intent(ColleaguesActivity.this, ColleagueDetailsActivity.class);
                        intent.putExtra(ColleagueDetailsActivity.EXTRA_USER_KEY,userId);
                        startActivity(intent);
                    }
                });
            } else {
                // A null controller clears the image, so a recycled row does not show the previous
                // user's photo.
                holder.photoView.setController(null);
                holder.rootView.setOnClickListener(null);
            }

        }

        /**
         * Copies into a new list, so later changes the caller makes to newList do not alter the
         * rows. Every row is then redrawn.
         */
        public void replaceList(ArrayList<UserProfile> newList) {
             colleagues = new ArrayList<UserProfile>();
            colleagues.addAll(newList);
            notifyDataSetChanged();

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createColleagueViewHolder(parent, viewType);

        }

        /**
         * This empties the shown list and allColleagues but leaves childKeys. It is only called
         * from onStop, after which this adapter is replaced.
         */
        public void clear() {
            List<UserProfile> items = new ArrayList<UserProfile>();
            colleagues = new ArrayList<>();
            colleagues.remove(items);
            allColleagues.clear();
            notifyDataSetChanged();
        }

        /**
         * This detaches the listener from ref and leaves the lists as they are. The null check
         * covers an adapter whose listener was never stored.
         */
        public void stopListening() {
            if (childListener != null) {
                ref.removeEventListener(childListener);
            }
        }
    }
}
