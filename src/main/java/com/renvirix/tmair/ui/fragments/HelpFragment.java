package com.renvirix.tmair.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvirix.tmair.R;
import com.renvirix.tmair.utils.LogUtils;

import java.io.IOException;

/**
 * Shows one help page from the assets in a WebView. The page is the second argument of
 * newInstance, an asset file name such as "reports.htm".
 */
public class HelpFragment extends Fragment {
    private static final String TAG = HelpFragment.class.getSimpleName();

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_HELP_PAGE = "param2";

    private static final String ASSET_URL = "file:///android_asset/";
    /**
     * Shown when the page argument names no page in the assets, as with "93" from HomeActivity or
     * "Main" from RestoreFragment.
     */
    private static final String DEFAULT_PAGE = "home.htm";

    private String mParam1;
    private String mHelpPage;

    private OnFragmentInteractionListener mListener;

    public HelpFragment() {
        // Required empty public constructor
    }

    public static HelpFragment newInstance(String param1, String helpPage) {
        HelpFragment fragment = new HelpFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_HELP_PAGE, helpPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mHelpPage = getArguments().getString(ARG_HELP_PAGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_help, container, false);

        WebView webView = (WebView) rootView.findViewById(R.id.help_web_view);
        // Links between the help pages open in this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ASSET_URL + getHelpPage(mHelpPage));

        return rootView;
    }

    /**
     * Returns page when the assets hold a file of that name, otherwise the default page.
     */
    private String getHelpPage(String page) {
        if (page != null && !page.isEmpty()) {
            try {
                getActivity().getAssets().open(page).close();
                return page;
            } catch (IOException e) {
                LogUtils.logd(TAG, "no help page " + page + "; showing " + DEFAULT_PAGE);
            }
        }
        return DEFAULT_PAGE;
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
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
