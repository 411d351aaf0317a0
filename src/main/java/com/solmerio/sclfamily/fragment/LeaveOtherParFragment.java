/*
 * Loads other employees' leave applications for one year and one filter type, and shows them in a
 * RecyclerView. Each load first checks connectivity, then asks TokenRefresher for a valid token,
 * and only in its success callback sends a Volley GET. The response is parsed with Gson into
 * LeaveResponse. The result picks one of four screens: loading, empty, error or the list, with the
 * swipe layout shown or hidden to match. The year is fixed when the view is created, from
 * SessionState or else the current year. Loads run from onStart, onResume, onPause and
 * pull-to-refresh.
 */
package com.solmerio.sclfamily.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.activities.TokenRefresher;
import com.solmerio.sclfamily.adapter.LeaveApplicationAdapter;
import com.solmerio.sclfamily.network.LeaveResponse;
import com.solmerio.sclfamily.util.RequestQueueProvider;
import com.solmerio.sclfamily.session.SessionState;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LeaveOtherParFragment extends Fragment {
  /**
   * The bundle key stored under this name holds the filter type, not a column count.
   */
  private static final String RQ_TYPE = "column-count";
  /**
   * Picks the last URL path segment in buildUrl: 1 gives P, 2 gives A, 3 gives R.
   */
  private int filterType = 1;
  LeaveApplicationAdapter adapter;
  String token, url;

  private TextView errorMessage;
  private LinearLayout errorView, emptyView, loadingView;
  ImageView errorIcon;
  LeaveResponse response = null;
  public RecyclerView recyclerView;
  private SwipeRefreshLayout swipeRefreshLayout;
  private String clickedYear;
  int currentYear;
  private ProgressDialog progressDialog=null;


  public LeaveOtherParFragment() {
  }

public static LeaveOtherParFragment newInstance(int columnCount) {
    LeaveOtherParFragment fragment = new LeaveOtherParFragment();
    Bundle args = new Bundle();
    args.putInt(RQ_TYPE, columnCount);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_leave_other_par, container, false);
    recyclerView = (RecyclerView) view.findViewById(R.id.leave_other_par_recycler);
    swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
    emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
    errorView = (LinearLayout) view.findViewById(R.id.error_view);
    errorIcon = (ImageView) view.findViewById(R.id.error_icon);
    loadingView = (LinearLayout) view.findViewById(R.id.loading_view);
    errorMessage = (TextView) view.findViewById(R.id.error_message);
    Calendar calendar = Calendar.getInstance();
    currentYear = calendar.get(Calendar.YEAR);
// For set the current year for fragment
    if(SessionState.selectedYearFromFilter==null){
      clickedYear = String.valueOf(currentYear);
    }
    else{
      clickedYear=SessionState.selectedYearFromFilter;
    }

    // Set the swipe refresh color scheme
    swipeRefreshLayout.setColorSchemeResources(
        android.R.color.holo_blue_bright,
        android.R.color.holo_green_light,
        android.R.color.holo_orange_light,
        android.R.color.holo_red_light);

    // Set the swipe refresh layout logic
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh(){
        // Pull-to-refresh reloads the same year chosen in onCreateView.
        loadLeaveData(clickedYear);
      }
    });

    return view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      filterType = getArguments().getInt(RQ_TYPE);
    }
  }
  public void loadLeaveData(String clickedYearLoadLeaveData) {

    // Offline devices skip the token and request steps and go straight to the "Check your Internet
    // connection" error.
    if(LeaveYearsFragment.isNetworkAvailable(getActivity())){
      // During a load only the loading view stays visible, and the swipe layout is hidden with the
      // list.
      recyclerView.setVisibility(View.GONE); loadingView.setVisibility(View.VISIBLE);
      swipeRefreshLayout.setVisibility(View.GONE); emptyView.setVisibility(View.GONE);
      errorView.setVisibility(View.GONE);

      RequestQueue requestQueue = RequestQueueProvider.getRequestQueue(getActivity());
      SharedPreferences preferences = getActivity().getSharedPreferences(getString(R.string.preference_file_key)
          , Context.MODE_PRIVATE);

      String empId=  preferences.getString(getString(R.string.emp_id), "");
      // The URL is built before the asynchronous token refresh, and the request built in the
      // callback uses it.
      url = buildUrl(empId,clickedYearLoadLeaveData);
      TokenRefresher leaveApi=new TokenRefresher(getActivity());
      // The refresh completes later through the callback, so every screen update after this point
      // happens in onSuccess or onError.
      leaveApi.refreshIfExpired(new TokenRefresher.TokenCallback() {
        @Override
        public void onSuccess(String newToken) {
          // Once the fragment has left its activity, nothing is loaded.
          if (!isAdded()) return;
          SharedPreferences preferences = getActivity().getSharedPreferences(getString(R.string.preference_file_key)
              , Context.MODE_PRIVATE);
          // The request uses whatever token is stored in preferences under R.string.token, not the
          // newToken argument.
          token = preferences.getString(getString(R.string.token), "");
          // If no token is stored, no request is sent and the "Server not reachable" error is
          // shown.
          if (!token.equals("")) {
            // Method 0 is GET
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {
              @Override
              public void onResponse(JSONObject apiResponse) {
                  Gson gson = new Gson();
                  response = gson.fromJson(apiResponse.toString(), LeaveResponse.class);
                  // Only a message equal to "Success", ignoring case, counts as success; any other
                  // non-null message is shown as the error text.
                  if (response.getMessage() != null && response.getMessage().
                      equalsIgnoreCase("Success")) {

                    // With an empty list, the swipe layout stays visible beside the empty view, so
                    // the user can still pull to reload.
                    if (response.getLeaveApplicationData().size() <= 0) {
                      recyclerView.setVisibility(View.GONE); loadingView.setVisibility(View.GONE);
                      swipeRefreshLayout.setVisibility(View.VISIBLE); emptyView.setVisibility(View.VISIBLE);
                      errorView.setVisibility(View.GONE);
                    } else {
                      recyclerView.setVisibility(View.VISIBLE); swipeRefreshLayout.setVisibility(View.VISIBLE);
                      loadingView.setVisibility(View.GONE); emptyView.setVisibility(View.GONE);
                      errorView.setVisibility(View.GONE);
                      // A new adapter is created on every successful load, replacing the previous
                      // list rather than adding to it.
                      adapter = new LeaveApplicationAdapter(response.getLeaveApplicationData(), getActivity());
                      recyclerView.setAdapter(adapter);
                      adapter.notifyDataSetChanged();
                    }
                  } else {
                    recyclerView.setVisibility(View.GONE); swipeRefreshLayout.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);  emptyView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE); errorMessage.setText(response.getMessage());
                  }
                  // The refresh spinner is stopped in the success, empty and error branches alike.
                  swipeRefreshLayout.setRefreshing(false);
              }
            },
                new Response.ErrorListener() {
                  @Override
                  public void onErrorResponse(VolleyError error) {
                    // Volley can deliver the error after the fragment has left its activity, when
                    // getActivity() would be null for the drawable lookup.
                    if (!isAdded()) return;
                    recyclerView.setVisibility(View.GONE); swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setVisibility(View.GONE); loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE); errorView.setVisibility(View.VISIBLE);
                    errorIcon.setImageDrawable(AppCompatResources.getDrawable(
                        getActivity(), R.drawable.error_icon));
                    // Volley errors such as timeouts may carry no message, so a fixed maintenance
                    // text is shown instead.
                    if (error.getMessage() == null) {
                      errorMessage.setText("Server under maintenance please try again.");
                    } else {
                      errorMessage.setText(error.getMessage());
                    }
                  }
                }) {
              @Override
              public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // Volley calls getHeaders when it sends the request, so the token field's value at
                // that moment goes out in the custom "packet" header.
                params.put("packet", token);
                params.put("Content-Type", "application/json");
                return params;
              }
            };
            // Sets a 60-second timeout, zero retries and no backoff multiplier, so a failed or
            // slow call ends in one error callback.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0f));
            requestQueue.add(jsonObjectRequest);
          }
          else {
            recyclerView.setVisibility(View.GONE); swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setVisibility(View.GONE); loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE); errorView.setVisibility(View.VISIBLE);
            // The two-argument getDrawable needs API 21, so on older devices the error icon keeps
            // whatever image it already had.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              errorIcon.setImageDrawable(getResources().getDrawable(R.drawable.non_internet
                  , null));
            }
            errorMessage.setText("Server not reachable");
          }
        }
        @Override
        public void onError(String error) {
          // Reached when the token refresh itself fails; it shows the same "Server not reachable"
          // state as a missing token, with the no-internet icon.
          if (!isAdded()) return;
          recyclerView.setVisibility(View.GONE); loadingView.setVisibility(View.GONE);
          swipeRefreshLayout.setRefreshing(false); swipeRefreshLayout.setVisibility(View.GONE);
          emptyView.setVisibility(View.GONE); errorView.setVisibility(View.VISIBLE);
          errorIcon.setImageDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.non_internet));
          errorMessage.setText("Server not reachable");
        }
      });

    }
    else{
      // Offline state: the list and swipe layout are hidden, and any running refresh animation is
      // stopped.
      recyclerView.setVisibility(View.GONE); loadingView.setVisibility(View.GONE);
      swipeRefreshLayout.setRefreshing(false); swipeRefreshLayout.setVisibility(View.GONE);
      emptyView.setVisibility(View.GONE); errorView.setVisibility(View.VISIBLE);
      errorIcon.setImageDrawable(AppCompatResources.getDrawable(getActivity()
          , R.drawable.non_internet));
      errorMessage.setText("Check your Internet connection");
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Starts a load for the year chosen in onCreateView as soon as the fragment becomes visible.
    loadLeaveData(clickedYear);
  }

  @Override
  public void onResume() {
    super.onResume();
    loadLeaveData(clickedYear);
  }

  @Override
  public void onPause() {
    super.onPause();
    loadLeaveData(clickedYear);
  }
  /**
   * The scheme and authority come from string resources, and appendPath encodes each segment. For
   * example, employee E, year Y and filter 2 give …/PortalServices/LeaveService.svc/E/others/Y/A.
   * Any filterType other than 1, 2 or 3 leaves url null.
   */
  private String buildUrl(String empId, String year){
    String url = null;
    Uri.Builder uriBuilder = new Uri.Builder();
    // encodedAuthority takes the resource text without encoding it, so a host with a port can be
    // used as written.
    uriBuilder.scheme(getString(R.string.http))
        .encodedAuthority(getString(R.string.esclator_url))
        .appendPath("PortalServices")
        .appendPath("LeaveService.svc")
        .appendPath(empId)
        .appendPath("others")
        .appendPath(year);


    switch (filterType){
      case 1:
        uriBuilder.appendPath("P");
        url = uriBuilder.build().toString();
        break;
      case 2:
        uriBuilder.appendPath("A");
        url = uriBuilder.build().toString();
        break;
      case 3:
        uriBuilder.appendPath("R");
        url = uriBuilder.build().toString();
        break;
    }
    return url;
  }
}
