/*
 * Shows a single web page full screen, taking its address from the intent extra under URL. A
 * progress view stays visible until a page finishes loading, and then the toolbar title shows that
 * page's title. Link taps load inside the same WebView, and the close button ends the activity.
 */
package ir.evtavo.launcher.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ir.evtavo.launcher.R;

public class WebViewActivity extends AppCompatActivity {

    /**
     * Intent extra key that callers such as SplashActivity and HomeFragment use to pass the
     * address to load.
     */
    public static final String URL = "URL";

    private WebView webView;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Null if the caller put no URL extra.
        String url = getIntent().getStringExtra(URL);

        progress = findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);

        findViewById(R.id.close).setOnClickListener(view -> {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        });

        webView.setWebViewClient(new WebViewClient() {
            // Empty override; resource loads need no handling here.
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
                // Runs on each finished page, so the title follows later navigation too, while the
                // progress view is only shown again on a new activity.
                progress.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.title)).setText(view.getTitle());
            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the WebView's resources when the activity goes away.
        webView.destroy();
    }
}
