/*
 * Home tab of the launcher. It shows live server info, a run button for an external game package,
 * a help link and social icons. Retrofit callbacks fetch the links for the social icons and for a
 * notice shown on newer Android versions, and each updates its view when it answers. Server info
 * comes through an RxJava stream held in a CompositeDisposable that onDestroyView clears. The run
 * button's label and color are refreshed in onStart from whether the game package is installed,
 * and tapping it either launches the game or opens DownloaderActivity.
 */
package ir.evtavo.launcher.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import es.dmoral.toasty.Toasty;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import ir.evtavo.launcher.Activity.DownloaderActivity;
import ir.evtavo.launcher.Activity.WebViewActivity;
import ir.evtavo.launcher.R;
import ir.evtavo.launcher.Remote.ApiService;
import ir.evtavo.launcher.Utility.StaticConfig;
import ir.evtavo.launcher.Utility.Utils;
import ir.evtavo.launcher.models.LinkModel;
import ir.evtavo.launcher.models.ServerInfoModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment {

    //Network
    private CompositeDisposable disposable;
    /**
     * Shared API client from StaticConfig, used by both the Retrofit callbacks and the Rx request.
     */
    private ApiService mService;

    //Layout
    private ImageView joinImg, disImg, telImg, insImg;
    private TextView playerTv, pingTv, gameModeTv, runTitleTv;
    private View statusServer;
    private LinearLayout runBtn;

    private Context mContext;

    /**
     * Package name used both to check the install state and to launch the game.
     */
    private final String PKG_GAME = "ru.unisamp_mobile.launcher";

    /**
     * Length in ms of one fade of the status dot; with reverse repeat a full fade out and back
     * takes 2400 ms.
     */
    private final int DURATION_SERVER_STATUS = 1200;

    public HomeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken in onCreate, so it holds the host activity for the whole fragment lifetime,
        // including the callbacks below.
        mContext = getContext();
        mService = StaticConfig.getApiService();
        // Created once per fragment instance and only cleared, not disposed, so it keeps working
        // when the view is rebuilt.
        disposable = new CompositeDisposable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pulses the status dot from full opacity to 0.1 and back, forever, at a linear speed.
        final Animation animation = new AlphaAnimation(1f, 0.1f);
        animation.setDuration(DURATION_SERVER_STATUS);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);

        joinImg = view.findViewById(R.id.joined);
        playerTv = view.findViewById(R.id.player);
        pingTv = view.findViewById(R.id.ping);
        gameModeTv = view.findViewById(R.id.game_mode);

        statusServer = view.findViewById(R.id.status_server);
        statusServer.startAnimation(animation);

        runTitleTv = view.findViewById(R.id.run_title);
        runBtn = view.findViewById(R.id.run);
        // getPackageInfo throws NameNotFoundException when the package is missing, so the catch
        // block is the usual path to the downloader; an installed game is started through its
        // launch intent.
        runBtn.setOnClickListener(v -> {
            try {
                PackageInfo info = mContext.getPackageManager().getPackageInfo(PKG_GAME, 0);
                if (info == null) {
                    startActivity(new Intent(mContext, DownloaderActivity.class));
                } else {
                    startActivity(mContext.getPackageManager().getLaunchIntentForPackage(PKG_GAME));
                }
            } catch (PackageManager.NameNotFoundException ex) {
                startActivity(new Intent(mContext, DownloaderActivity.class));
                ex.printStackTrace();
            }
        });

        final View learnBtn = view.findViewById(R.id.learn_layout);
        // Opens the help page in the in-app WebView.
        learnBtn.setOnClickListener(view1 -> {
            Intent help = new Intent(mContext, WebViewActivity.class);
            help.putExtra(WebViewActivity.URL, StaticConfig.getBaseUrl() + "help.php");
            startActivity(help);
        });

        final LinearLayout unsupportedPermission = view.findViewById(R.id.unsupported_layout);
        // Applies above API 29, that is Android 11 and later. The notice shows at once but only
        // becomes clickable when the link request succeeds.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            unsupportedPermission.setVisibility(View.VISIBLE);
            mService.learn().enqueue(new Callback<LinkModel>() {
                @Override
                public void onResponse(Call<LinkModel> call, Response<LinkModel> response) {
                    LinkModel link = response.body();
                    if (link != null) {
                        unsupportedPermission.setOnClickListener(v -> {
                            Intent learn = new Intent(mContext, WebViewActivity.class);
                            learn.putExtra(WebViewActivity.URL, link.getLink());
                            startActivity(learn);
                        });
                    } else {
                        // A null body, from a non-2xx or empty response, leaves the notice visible
                        // but not clickable.
                        Toasty.warning(mContext, mContext.getString(R.string.error_load)).show();
                    }
                }

                @Override
                public void onFailure(Call<LinkModel> call, Throwable t) {
                    Toasty.warning(mContext, mContext.getString(R.string.error_load)).show();
                }
            });
        } else {
            unsupportedPermission.setVisibility(View.GONE);
        }

        disImg = view.findViewById(R.id.discord);
        telImg = view.findViewById(R.id.telegram);
        insImg = view.findViewById(R.id.instagram);

        // Zero saturation makes a grayscale filter. It greys out the logo for good, and each
        // social icon until its link arrives.
        final ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);

        final ImageView logo = view.findViewById(R.id.logo);
        logo.setColorFilter(new ColorMatrixColorFilter(cm));

        // The three social icons follow one pattern: a link clears the grey filter and opens the
        // link in an external app; a null body or a failure keeps the icon grey with no click
        // action.
        mService.discord().enqueue(new Callback<LinkModel>() {
            @Override
            public void onResponse(Call<LinkModel> call, Response<LinkModel> response) {
                LinkModel link = response.body();
                if (link == null) {
                    disImg.setColorFilter(new ColorMatrixColorFilter(cm));
                } else {
                    disImg.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(link.getLink()))));
                    disImg.setColorFilter(null);
                }
            }

            @Override
            public void onFailure(Call<LinkModel> call, Throwable t) {
                disImg.setColorFilter(new ColorMatrixColorFilter(cm));
            }
        });

        mService.telegram().enqueue(new Callback<LinkModel>() {
            @Override
            public void onResponse(Call<LinkModel> call, Response<LinkModel> response) {
                LinkModel link = response.body();
                if (link == null) {
                    telImg.setColorFilter(new ColorMatrixColorFilter(cm));
                } else {
                    telImg.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(link.getLink()))));
                    telImg.setColorFilter(null);
                }
            }

            @Override
            public void onFailure(Call<LinkModel> call, Throwable t) {
                telImg.setColorFilter(new ColorMatrixColorFilter(cm));
            }
        });

        mService.instagram().enqueue(new Callback<LinkModel>() {
            @Override
            public void onResponse(Call<LinkModel> call, Response<LinkModel> response) {
                LinkModel link = response.body();
                if (link == null) {
                    insImg.setColorFilter(new ColorMatrixColorFilter(cm));
                } else {
                    insImg.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(link.getLink()))));
                    insImg.setColorFilter(null);
                }
            }

            @Override
            public void onFailure(Call<LinkModel> call, Throwable t) {
                insImg.setColorFilter(new ColorMatrixColorFilter(cm));
            }
        });

        // Runs after all views are bound, since serverInfo writes to them.
        request();
    }

    /**
     * Runs the server-info request on the io scheduler and delivers results on the main thread,
     * since the callbacks touch views. It is added to the disposable, which is cleared when the
     * view is destroyed.
     */
    private void request() {
        disposable.add(mService.serverInfo()
                .subscribeOn(Schedulers.io()) //Request
                .observeOn(AndroidSchedulers.mainThread()) //Listener
                .subscribe(this::serverInfo, this::handleError));
    }

    /**
     * Reflects install state: green "open" when the package exists, yellow "download" when
     * getPackageInfo throws.
     */
    private void statusRunBTN() {
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(PKG_GAME, 0);
            if (info != null) {
                runTitleTv.setText(getString(R.string.open_game));
                runBtn.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.green));
            } else {
                runTitleTv.setText(getString(R.string.download_game));
                runBtn.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.yellow));
            }
        } catch (PackageManager.NameNotFoundException ex) {
            runTitleTv.setText(getString(R.string.download_game));
            runBtn.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.yellow));
            ex.printStackTrace();
        }
    }

    /**
     * Fills the server card from one response.
     */
    private void serverInfo(ServerInfoModel info) {
        joinImg.setImageResource(info.isJoin() ? R.drawable.ic_unlock : R.drawable.ic_lock);
        // Shows max players first and current players second, each through Utils.numberFormat; for
        // example a max of 100 and 37 online reads "100 / 37" if the formatter leaves them
        // unchanged.
        playerTv.setText(Utils.numberFormat(info.getMaxplayers()) + " / " + Utils.numberFormat(info.getPlayers()));
        gameModeTv.setText(info.getMode());
        pingTv.setText(info.getPing());
        // Open servers get a white unlock icon; closed ones get a red lock.
        joinImg.setImageTintList(ContextCompat.getColorStateList(mContext, info.isJoin() ? R.color.white : R.color.red));
        // The pulsing dot is green when the server is up and red when it is down.
        statusServer.setBackgroundTintList(ContextCompat.getColorStateList(mContext, info.isServer() ? R.color.green : R.color.red));
    }

    /**
     * Any stream error shows one generic warning; the stream ends and is not retried until the
     * view is created again.
     */
    private void handleError(Throwable t) {
        Toasty.warning(mContext, getString(R.string.error_load)).show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every return to the fragment, so installing or removing the game elsewhere
        // updates the button.
        statusRunBTN();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending server-info request so its result cannot touch views that no longer
        // exist.
        disposable.clear();
    }
}
