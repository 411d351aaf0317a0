/*
 * Offers a year picker and opens the leave balance screen for the chosen year. When the view is
 * built, the spinner is filled with the current year and the five before it, and the empty, error
 * and loading views are looked up. A TokenRefresher is also created. Pressing Go reads the
 * spinner's current item and starts LeaveBalanceActivity with that year as an extra. onCreate
 * reads the column count from the arguments and keeps the application context.
 */
package com.solmerio.sclfamily.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.solmerio.sclfamily.activities.LeaveBalanceActivity;
import com.solmerio.sclfamily.activities.TokenRefresher;
import com.solmerio.sclfamily.callbacks.LeaveApplicationListener;
import com.solmerio.sclfamily.network.LeaveApplicationDatum;
import com.solmerio.sclfamily.network.LeaveYearResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class  LeaveBalanceFragment extends Fragment implements LeaveApplicationListener {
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
  TokenRefresher tokenRefresher;

  public LeaveBalanceFragment() {
  }

  /**
   * The column count goes into the arguments bundle rather than a field, so it survives when the
   * system recreates the fragment; onCreate reads it back.
   */
  public static LeaveBalanceFragment newInstance(int columnCount) {
    LeaveBalanceFragment fragment = new LeaveBalanceFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_COLUMN_COUNT, columnCount);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_leave_balance, container, false);
    // A new TokenRefresher is built from the hosting activity each time the view is created, so it
    // follows the current activity.
    tokenRefresher = new TokenRefresher(getActivity());
    emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
    errorView = (LinearLayout) view.findViewById(R.id.error_view);
    errorIcon = (ImageView) view.findViewById(R.id.error_icon);
    loadingView = (LinearLayout) view.findViewById(R.id.loading_view);
    errorMessage = (TextView) view.findViewById(R.id.error_message);
    goButton = (Button) view.findViewById(R.id.go_button);
    yearspinner = (Spinner) view.findViewById(R.id.spinner_lo);

    View button = view.findViewById(R.id.retry);
    button.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Retry has no action here
      }
    });

    // SPINNER LOGIC
    Calendar calendar = Calendar.getInstance();
    int currentYear = calendar.get(Calendar.YEAR);
    List<String> years = new ArrayList<>();
    // The loop counts down, so current year Y gives Y, Y-1, …, Y-5: six entries, newest first, and
    // the spinner's default first position is the current year.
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
          // The receiving activity must read the year with the same extra key,
          // "ClickedYearInBalanceLeave"; the value is the year as text, e.g. the spinner's first
          // entry.
          Intent intent = new Intent(getActivity().getApplicationContext(), LeaveBalanceActivity.class);
          intent.putExtra("ClickedYearInBalanceLeave", selectedYear);
          startActivity(intent);
      }
    });

    return view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // Without arguments, e.g. when the system uses the empty constructor, columnCount keeps its
      // default of 1.
      columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
    }
    // getActivity() is non-null here because onCreate runs while the fragment is attached; the
    // application context is kept so it does not tie the field to one activity instance.
    context = getActivity().getApplicationContext();
    listener = this;
  }


  @Override
  public void onLeaveApplication(LeaveApplicationDatum leaveApplication) {
  }


  @Override
  public void onResume() {
    super.onResume();
  }
}
