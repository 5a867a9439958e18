package Fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one page of the portal in a WebView that keeps links in the app, and puts its title in the
 * activity's title whenever it is shown, also when it comes back through back.
 */
public class FragmentWebview extends Fragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_URL = "url";

    public static FragmentWebview newInstance(String title, String url) {
        FragmentWebview fragment = new FragmentWebview();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString(ARG_URL));
        return webView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getArguments().getString(ARG_TITLE));
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
