/*
 * Shows the privacy policy text from the app's assets in a TextView. onCreateView inflates the
 * layout and fills the text through readPrivacyPolicy, which reads the whole asset into memory and
 * decodes it as UTF-8. Failure to read yields an empty string, so the screen still appears. The
 * three newInstance strings go through the argument Bundle into fields in onCreate. The listener
 * is set in onAttach and cleared in onDetach, and button presses are forwarded only in between.
 */
package com.renvirix.tmair.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvirix.tmair.R;
import com.renvirix.tmair.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the privacy policy, the text of the asset privacy_policy.txt.
 */
public class PrivacyPolicyFragment extends Fragment {
    private static final String TAG = PrivacyPolicyFragment.class.getSimpleName();

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Each key pairs a newInstance argument with the field onCreate fills, so both sides must use
     * the same constant.
     */
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    /**
     * The name is resolved against the assets folder by AssetManager.open, so it is a path inside
     * the assets, not a file system path.
     */
    private static final String PRIVACY_POLICY_ASSET = "privacy_policy.txt";

    private String mParam1;
    private String mParam2;
    private String mParam3;

    private OnFragmentInteractionListener mListener;

    /**
     * Recreation by the framework goes through this constructor, so the parameters must come from
     * getArguments and not from constructor arguments.
     */
    public PrivacyPolicyFragment() {
        // Required empty public constructor
    }

    public static PrivacyPolicyFragment newInstance(String param1, String param2, String param3) {
        PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null arguments mean the fragment was built without newInstance, and all three fields
        // stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mParam3 = getArguments().getString(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is not attached here; the container receives it from the fragment manager.
        View rootView = inflater.inflate(R.layout.fragment_privacy_policy, container, false);

        TextView policyText = (TextView) rootView.findViewById(R.id.privacy_policy_text);
        // The text is read on each view creation, so returning to the fragment reads the asset
        // again.
        policyText.setText(readPrivacyPolicy());

        return rootView;
    }

    /**
     * Returns the policy text, or an empty string when the asset cannot be read.
     */
    private String readPrivacyPolicy() {
        // getActivity is non-null here because onCreateView runs while attached, and
        // try-with-resources closes the stream on both success and exception.
        try (InputStream in = getActivity().getAssets().open(PRIVACY_POLICY_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream; with a non-empty buffer it returns at least one
            // byte otherwise, so the loop stops only at the end.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            // Decoding after all bytes are collected keeps multi-byte characters intact: a
            // two-byte character split across byte 1023 and byte 1024 would be broken if each
            // 1024-byte chunk were decoded separately.
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtils.logw(TAG, "unable to read " + PRIVACY_POLICY_ASSET + ": " + e.getMessage());
            // An empty string leaves the TextView blank instead of letting the exception escape
            // onCreateView.
            return "";
        }
    }

    public void onButtonPressed(Uri uri) {
        // Null outside the attach–detach window, when the press is ignored.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a message that names
            // the activity.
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
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
