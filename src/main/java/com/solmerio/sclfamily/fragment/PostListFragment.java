/*
 * onCreate reads an optional column count from the fragment arguments. onCreateView inflates the
 * list layout and, when its root is a RecyclerView, picks a linear or grid layout from that count.
 * It then fills the list through a PostAdapter with the image list taken from the host activity.
 * The host must be a NewPostActivity, because getActivity() is cast to it.
 */
package com.solmerio.sclfamily.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.activities.NewPostActivity;

import java.util.List;

/**
 * A fragment showing the images selected in {@link NewPostActivity} as a list or grid.
 */
public class PostListFragment extends Fragment {

    /**
     * Key for the column count argument. Without arguments the default of 1 gives a vertical list.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private int columnCount = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_post_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            // A count of 1, 0 or below gives a LinearLayoutManager. A count of 3 gives a
            // three-column GridLayoutManager.
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }

            // Throws ClassCastException when the fragment is hosted by any other activity.
            NewPostActivity newPost = (NewPostActivity) getActivity() ;
            List<String> selectedImages = newPost.getSelectedImages();

            // PostAdapter stores whatever list reference getSelectedImages returns.
            recyclerView.setAdapter(new PostAdapter(selectedImages));
        }
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when the key is missing from non-null arguments, and 0 still
            // selects the linear layout.
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }


}
