package com.renvirix.tmair.ui.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.renvirix.tmair.R;
import com.renvirix.tmair.adapters.BackUpAndRestorePageViewAdapter;

/**
 * Backup and restore screen: the backup and the restore page in a ViewPager with a tab strip. It
 * is an AndroidX fragment, so a host shows it through getSupportFragmentManager.
 */
public class BackUpAndRestoreFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public BackUpAndRestoreFragment() {
        // Required empty public constructor
    }

    public static BackUpAndRestoreFragment newInstance(String param1, String param2) {
        BackUpAndRestoreFragment fragment = new BackUpAndRestoreFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_backup_and_restore, container, false);

        // The two pages are children of this fragment, so they are managed by its child manager.
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.backup_restore_pager);
        pager.setAdapter(new BackUpAndRestorePageViewAdapter(getActivity(), getChildFragmentManager()));

        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment. It extends the restore page's listener, because RestoreFragment casts the same
     * activity to that one.
     */
    public interface OnFragmentInteractionListener extends RestoreFragment.OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
