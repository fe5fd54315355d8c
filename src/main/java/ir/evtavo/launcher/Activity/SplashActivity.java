/*
 * Shows an animated splash, waits one second, then checks connectivity and asks the server whether
 * this app version may proceed. A "true" status opens MainActivity and closes the splash. An
 * "update" status opens the help web page and leaves an error message on the splash. Every other
 * outcome, whether offline, a null body, an unknown status or a failed call, stops the loading
 * spinner and shows a message through setError.
 */
package ir.evtavo.launcher.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.wang.avi.AVLoadingIndicatorView;

import ir.evtavo.launcher.R;
import ir.evtavo.launcher.Remote.ApiService;
import ir.evtavo.launcher.Utility.StaticConfig;
import ir.evtavo.launcher.Utility.Utils;
import ir.evtavo.launcher.models.StatusModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    private Context mContext;
    private ApiService mService;
    private TextView mErrorTV;
    private AVLoadingIndicatorView mLoading;

    /**
     * Milliseconds before connection() runs, which leaves the shimmer time to play before any
     * error can appear.
     */
    private final int DELAY_START = 1000;
    private final int DURATION_SHIMMER = 2000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mContext = this;
        mService = StaticConfig.getApiService();

        mErrorTV = findViewById(R.id.error);
        mLoading = findViewById(R.id.splash_progress);

        ShimmerTextView shimmerTV = findViewById(R.id.app_name);
        shimmerTV.setTypeface(ResourcesCompat.getFont(this, R.font.peyda_bold));
        Shimmer shimmer = new Shimmer();
        // Left-to-right shimmer with a 2000 ms sweep on the app name, using the bold font set just
        // above.
        shimmer.setDuration(DURATION_SHIMMER).setDirection(Shimmer.ANIMATION_DIRECTION_LTR).start(shimmerTV);

        // The Handler is bound to the main thread's looper here, so connection() and its view
        // updates run on the UI thread.
        new Handler().postDelayed(this::connection, DELAY_START);
    }

    private void connection() {
        // Checks the device first, so an offline device gets the disconnect message without a
        // network call.
        if (Utils.isOnline(mContext)) {
            // Sends the app's version constant; the server's status string decides which screen
            // comes next.
            mService.login(StaticConfig.VERSION_APP).enqueue(new Callback<StatusModel>() {
                @Override
                public void onResponse(Call<StatusModel> call, Response<StatusModel> response) {
                    // Retrofit gives a null body for non-2xx responses and for empty bodies, and
                    // both fall to the server-down message.
                    StatusModel statusModel = response.body();
                    if (statusModel != null) {
                        // A null status counts as anything else.
                        if ("true".equals(statusModel.getStatus())) {
                            // Only this branch leaves the splash: it opens the main screen with a
                            // fade and then finishes so back does not return here.
                            startActivity(new Intent(mContext, MainActivity.class));
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            finish();
                        } else if ("update".equals(statusModel.getStatus())) {
                            // Opens the help page on top, and the splash stays under it showing
                            // the update message for when the user comes back.
                            Intent intent = new Intent(mContext, WebViewActivity.class);
                            intent.putExtra(WebViewActivity.URL, StaticConfig.getBaseUrl() + "help");
                            startActivity(intent);
                            setError(mContext.getString(R.string.update));
                        } else {
                            setError(mContext.getString(R.string.server_update));
                        }
                    } else {
                        setError(mContext.getString(R.string.server_down));
                    }
                }

                @Override
                public void onFailure(Call<StatusModel> call, Throwable t) {
                    // Network or parsing failure; t.getMessage() may be null, and String.valueOf
                    // turns that into the text "null" for the log.
                    setError(mContext.getString(R.string.server_down));
                    Log.e("SplashActivity", String.valueOf(t.getMessage()));
                }
            });
        } else {
            setError(getString(R.string.disconnect));
        }
    }

    /**
     * Shared end state for every failure path: hides the spinner, then fades in the message.
     */
    private void setError(String msg) {
        mErrorTV.setText(msg);
        mLoading.setVisibility(View.GONE);
        mErrorTV.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
        mErrorTV.setVisibility(View.VISIBLE);
    }
}
