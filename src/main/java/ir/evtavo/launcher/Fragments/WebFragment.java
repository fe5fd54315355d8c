/*
 * Shows one web page in a tab, with the address passed in through the fragment arguments.
 * newInstance stores the URL, onCreate reads it back and onViewCreated sets up the WebView and
 * loads it. Link taps stay in the same WebView, a progress view hides once a page finishes, and
 * swipe-to-refresh reloads the current page.
 */
package ir.evtavo.launcher.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.evtavo.launcher.R;

public class WebFragment extends Fragment {
    /**
     * Argument key written by newInstance and read in onCreate.
     */
    private static final String URL = "URL";

    private String mUrl;
    private WebView webView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View progress;

    /**
     * Passes the URL through arguments instead of a constructor, so the framework can rebuild the
     * fragment with its empty constructor and still find the address.
     */
    public static WebFragment newInstance(String url) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    public WebFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mUrl stays null and onViewCreated loads null.
        if (getArguments() != null) {
            mUrl = getArguments().getString(URL);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progress = view.findViewById(R.id.progress);
        // Shown only once per view creation; later navigations and reloads do not show it again.
        progress.setVisibility(View.VISIBLE);

        webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(mUrl);

        mSwipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        // Starts the reload and stops the spinner at once, so the indicator does not wait for the
        // page to finish.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            webView.reload();
            mSwipeRefreshLayout.setRefreshing(false);
        });
    }
}
