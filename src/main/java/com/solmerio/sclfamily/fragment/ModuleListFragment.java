/*
 * Shows the app's module menu as an expandable list whose groups and children come from
 * MenuDataProvider, which is given SessionState.isApprover. A tapped child is mapped by group and
 * child position to a fixed module name. That name goes to the host activity through
 * OnModuleSelectedListener, which onAttach gets from the activity by a cast. Two of the OD/tour
 * entries set SessionState.inOdApprovals first, and the back button finishes the host activity.
 */
package com.solmerio.sclfamily.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.adapter.MenuExpandableAdapter;
import com.solmerio.sclfamily.session.SessionState;
import com.solmerio.sclfamily.model.MenuDataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;


public class ModuleListFragment extends Fragment {
    ExpandableListView listView;
    private FragmentManager fragmentManager;
    /**
     * Assigned in onAttach, which runs before onCreateView, so it is set by the time a child is
     * clicked.
     */
    OnModuleSelectedListener listener;
    ExpandableListAdapter adapter;
    List<String> groupTitles;
    /**
     * Maps each group title to its child titles. groupTitles follows this map's key order, so the
     * position switch below matches only when the map lists the attendance, leave and OD/tour
     * groups in that order.
     */
    Map<String, List<String>> groupChildren;
    ImageView backButton;



    /**
     * The host activity implements this, and onChildClick passes it the fixed name strings listed
     * there.
     */
    public interface OnModuleSelectedListener {

        void onModuleSelected(String name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.expendable_list_fragment, container, false);

        backButton=(ImageView)view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();

            }
        });
        fragmentManager = getChildFragmentManager();


        listView = (ExpandableListView)view.findViewById(R.id.expandableListView);

        groupChildren = MenuDataProvider.getData(SessionState.isApprover);
        groupTitles = new ArrayList<>(groupChildren.keySet());
        adapter = new MenuExpandableAdapter(getActivity(), groupTitles, groupChildren);
        listView.setAdapter(adapter);
        // Expands the first three groups, which assumes the provider supplies at least three.
        listView.expandGroup(0);
        listView.expandGroup(1);
        listView.expandGroup(2);

        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {

            }

        });
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {

            }

        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Positions map to fixed names; for example, group 1, child 2 gives "LEAVE
                // REQUEST". A position not listed here sends nothing.
                switch (groupPosition)
                {
                    case 0:
                        switch (childPosition)
                        {
                            case 0:
                                listener.onModuleSelected("ATTENDANCE_BASE");
                                break;
                            case 1:
                                listener.onModuleSelected("ATTENDANCE_OTHERS");
                                break;
                        }
                        break;
                    case 1:
                        switch (childPosition)
                        {
                            case 0:
                                listener.onModuleSelected("LEAVE BASE");
                                break;
                            case 1:
                                listener.onModuleSelected("LEAVE BALANCE DETAIL");
                                break;
                            case 2:
                                listener.onModuleSelected("LEAVE REQUEST");
                                break;
                            case 3:
                                listener.onModuleSelected("LEAVE OTHERS");
                                break;
                        }
                        break;
                    case 2:
                        switch (childPosition)
                        {
                            case 0:
                                // inOdApprovals is set false for the base entry and true for the
                                // others entry, and left as it is for the request entry. It is set
                                // before the listener is called, so the listener already sees the
                                // new value.
                                SessionState.inOdApprovals=false;
                                listener.onModuleSelected("OD/TOUR BASE");
                                break;
                            case 1:
                                listener.onModuleSelected("OD/TOUR REQUEST");
                                break;
                            case 2:
                                SessionState.inOdApprovals=true;
                                listener.onModuleSelected("OD/TOUR OTHERS");
                                break;
                        }
                        break;

                }
                // Returning false tells ExpandableListView the click was not consumed.
                return false;
            }
        });
        return view;

    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity without the interface fails here with a ClassCastException whose
            // message includes the activity's toString.
            listener = (OnModuleSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MyInterface ");
        }
    }
}
