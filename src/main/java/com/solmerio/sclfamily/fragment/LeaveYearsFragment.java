/*
 * Offers a six-year picker that opens the yearly leave details screen. It also provides the static
 * connectivity check that other fragments call before making network requests. The spinner holds
 * the current year and the five before it. Go passes the selected year to
 * LeaveYearsDetailsActivity under the "ClickedYear" extra. The fragment registers itself as the
 * listener in onCreate and clears that reference in onDestroy. It also hides the loading view when
 * stopped.
 */
package com.solmerio.sclfamily.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.activities.LeaveYearsDetailsActivity;
import com.solmerio.sclfamily.callbacks.LeaveApplicationListener;
import com.solmerio.sclfamily.network.LeaveApplicationDatum;
import com.solmerio.sclfamily.network.LeaveYearResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LeaveYearsFragment extends Fragment implements LeaveApplicationListener {
  private static final String ARG_COLUMN_COUNT = "column-count";
  private int columnCount = 1;

  String token, url;
  private LeaveApplicationListener listener;

  private LinearLayout emptyView;
  private LinearLayout errorView;
  private LinearLayout loadingView;
  private TextView errorMessage;
  ImageView errorIcon;
  Button goButton;
  Spinner yearspinner;

  LeaveYearResponse response = null;
  private Context context;
  String selectedYear;

  private SwipeRefreshLayout swipeRefreshLayout;


  /**
   * Checks only the Wi-Fi and mobile network types. Each must be non-null, available and connected
   * or connecting to count. Any other network type is treated as offline, while a link that is
   * still connecting counts as online.
   */
  public static boolean isNetworkAvailable(Context context) {
    // To check the internet connection
    ConnectivityManager connectivityManager
        = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // getNetworkInfo returns null when the device has no network of that type, which is why each
    // result is null-checked before use.
    NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    NetworkInfo dataInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

    if ((wifiInfo != null && wifiInfo.isAvailable() && wifiInfo.isConnectedOrConnecting())
        || (dataInfo != null && dataInfo.isAvailable() && dataInfo.isConnectedOrConnecting())) {
      return true;
    } else {
      return false;
    }
  }

  public LeaveYearsFragment() {
  }

  /**
   * Stores the column count in the arguments so onCreate can restore it after the system recreates
   * the fragment.
   */
  public static LeaveYearsFragment newInstance(int columnCount) {
    // To initialize the fragment arguments.
    LeaveYearsFragment fragment = new LeaveYearsFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_COLUMN_COUNT, columnCount);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the view for the fragment based on layout XML
    View view = inflater.inflate(R.layout.fragment_leave, container, false);

    // Set the SwipeRefreshLayout
    swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);


    emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
    errorView = (LinearLayout) view.findViewById(R.id.error_view);
    errorIcon = (ImageView) view.findViewById(R.id.error_icon);
    loadingView = (LinearLayout) view.findViewById(R.id.loading_view);
    errorMessage = (TextView) view.findViewById(R.id.error_message);
    goButton = (Button) view.findViewById(R.id.go_button);
    yearspinner = (Spinner) view.findViewById(R.id.spinner_lo);

    // Set the SwipeRefreshLayout color scheme
    swipeRefreshLayout.setColorSchemeResources(
        android.R.color.holo_blue_bright,
        android.R.color.holo_green_light,
        android.R.color.holo_orange_light,
        android.R.color.holo_red_light);


    // SPINNER LOGIC
    Calendar calendar = Calendar.getInstance();
    int currentYear = calendar.get(Calendar.YEAR);
    List<String> years = new ArrayList<>();
    // The loop counts down from the current year Y to Y-5, giving six entries with the current
    // year first and selected by default.
    for (int year = currentYear; year >= currentYear - 5; year--) {
      years.add(String.valueOf(year));
    }
    // Create an ArrayAdapter and set it to the Spinner
    ArrayAdapter<String> yearAdapter = new ArrayAdapter(getActivity(), R.layout.spinner, years);

    // Set the adapter to the Spinner
    yearspinner.setAdapter(yearAdapter);
    // SPINNER LOGIC

    goButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // String.valueOf turns a null selection into the text "null" instead of throwing.
        selectedYear = String.valueOf(yearspinner.getSelectedItem());
        // LeaveYearsDetailsActivity must read the year under the same "ClickedYear" key.
        Intent intent = new Intent(getActivity().getApplicationContext(), LeaveYearsDetailsActivity.class);
        intent.putExtra("ClickedYear", selectedYear);
        startActivity(intent);
      }
    });
    return view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // Without arguments, columnCount keeps its default of 1.
      columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
    }
    // getActivity() is non-null during onCreate because the fragment is attached by then.
    context = getActivity().getApplicationContext();
    listener = this;
  }

  @Override
  public void onLeaveApplication(LeaveApplicationDatum leaveApplication) {

  }


  @Override
  public void onStop() {
    super.onStop();
    // The loading view is hidden when the fragment stops, so it does not remain on screen when the
    // fragment is shown again.
    loadingView .setVisibility(View.GONE);
  }


  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The listener field points back to this fragment, and clearing it on destroy drops that
    // reference.
    listener = null;
  }
}
