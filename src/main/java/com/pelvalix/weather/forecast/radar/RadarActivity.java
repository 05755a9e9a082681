/*
 * Shows a web radar map for one saved address and drives it by injecting JavaScript into a
 * WebView. onCreate reads the address name from the intent and lets RadarPresenter look up the
 * address, which calls back with its coordinates. It then loads the radar page for the stored
 * radar type. The page reports its available layers through JavascriptBridge, and a non-empty list
 * reveals the type label, menu button and reload button. Picking a type, pressing reload or the
 * first-load timers each send setView, overlay and metric scripts to the page. One Handler holds
 * the 90-second load timeout and the first-load steps, and onDestroy clears it.
 */
package com.pelvalix.weather.forecast.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.database.PreferenceHelper;
import com.pelvalix.weather.forecast.models.AppSettings;
import com.pelvalix.weather.forecast.models.Location.Address;
import com.pelvalix.weather.forecast.models.radar.RadarType;
import com.pelvalix.weather.forecast.radar.base.BaseActivity;
import com.pelvalix.weather.forecast.radar.data.RadarTypeUtils;
import com.pelvalix.weather.forecast.radar.dropmenu.RadarDropMenuView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RadarActivity extends BaseActivity implements LayersListener, RadarView {
    /**
     * Armed 90 s after each page start by scheduleLoadTimeout and cancelled by onPageFinished. If
     * the page never finishes, it stops loading so the progress overlay does not stay up.
     */
    Runnable hideProgressTask = new Runnable() {
        @Override
        public void run() {
            if (webViewRadar != null) {
                webViewRadar.stopLoading();
                rlProgress.setVisibility(View.GONE);
            }
        }
    };
    @BindView(R.id.btn_back_radar)
    LinearLayout btnBackRadar;
    @BindView(R.id.tv_address_radar)
    TextView tvAddressRadar;
    @BindView(R.id.tv_type_radar)
    TextView tvTypeRadar;
    @BindView(R.id.iv_drop_menu)
    ImageView ivDropMenu;
    @BindView(R.id.iv_close_radar)
    ImageView ivCloseRadar;
    @BindView(R.id.btn_drop_menu_radar)
    LinearLayout btnDropMenuRadar;
    @BindView(R.id.view_title_radar)
    LinearLayout viewTitleRadar;
    @BindView(R.id.web_view_radar)
    WebView webViewRadar;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.rl_progress)
    RelativeLayout rlProgress;
    @BindView(R.id.btn_radar_reload)
    ImageView btnRadarReload;
    @BindView(R.id.btn_radar_gift)
    ImageView btnRadarGift;
    @BindView(R.id.fr_drop_menu_radar)
    FrameLayout frDropMenuRadar;
    @BindView(R.id.rl_content_radar)
    RelativeLayout rlContentRadar;
    /**
     * Whether the drop menu is showing. toggleDropMenu flips it and onRadarTypeSelected clears it.
     */
    private boolean dropMenuOpen = false;
    /**
     * Set on the first onPageFinished, so the delayed temperature and position setup runs once per
     * activity instead of on every page load.
     */
    private boolean firstLoadScheduled = false;
    /**
     * Last coordinates sent to the map. They are 0 until the presenter finds the address, and
     * reload and the delayed setup reuse them.
     */
    private double latitude = 0;
    private double longitude = 0;
    private Context context;
    /**
     * Created on first use by scheduleLoadTimeout or onPageFinished, on the UI thread.
     */
    private Handler handler;
    private RadarDropMenuView dropMenu;
    private RadarPresenter presenter;
    /**
     * Layer key for the map. onCreate replaces it with the stored preference, and each menu
     * selection replaces it again.
     */
    private String radarType = RadarTypeUtils.DEFAULT_TYPE;
    /**
     * Layer names offered in the drop menu. Starts from the defaults and is refilled whenever the
     * page reports its layers.
     */
    private List<String> layerTypes = new ArrayList<>(Arrays.asList(RadarTypeUtils.DEFAULT_LAYERS));
    private String addressName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        ButterKnife.bind(this);
        this.context = this;
        // Must be read before setupWebView, which builds the page URL from it.
        radarType = PreferenceHelper.getRadarType(context);

        readAddressFromIntent();

        // start calls back synchronously into onAddressLoaded and moveRadarToPosition, which
        // stores the coordinates that setupWebView puts into the page URL. Running setupWebView
        // first would load the page at 0,0.
        presenter = new RadarPresenter(context, addressName);
        // attach must come before start, because start's callbacks reach this activity through
        // getView().
        presenter.attach(this);
        presenter.start();

        setupWebView();
        tvTypeRadar.setText(RadarTypeUtils.getTitle(context, radarType));


    }

    private void readAddressFromIntent() {
        Bundle bundle = getIntent().getExtras();
        // Without the extra, addressName stays null and is passed to the presenter that way.
        if (bundle != null && bundle.containsKey("ADDRESS_NAME")) {
            this.addressName = getIntent().getStringExtra("ADDRESS_NAME");
        }
    }

    @OnClick(R.id.btn_back_radar)
    void onBack() {
        onBackPressed();
    }

    @OnClick({R.id.iv_drop_menu, R.id.iv_close_radar})
    void onShowMenuRadarOverlayType() {
        toggleDropMenu();

    }

    private void toggleDropMenu() {
        // Opening needs a network connection but closing does not, so an offline user can still
        // dismiss an open menu.
        if (!dropMenuOpen && !UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        dropMenuOpen = !dropMenuOpen;
        if (dropMenuOpen) {
            showDropMenu();
        } else {
            hideDropMenu();
        }
    }

    /**
     * Builds a fresh RadarDropMenuView on each open from the current layerTypes, with this
     * activity as its selection listener. hideDropMenu removes it again.
     */
    private void showDropMenu() {

        frDropMenuRadar.setVisibility(View.VISIBLE);
        ivCloseRadar.setVisibility(View.VISIBLE);
        ivDropMenu.setVisibility(View.GONE);

        if (frDropMenuRadar != null) {
            dropMenu = new RadarDropMenuView(getActivity(), layerTypes, this);
            frDropMenuRadar.addView(dropMenu);
        }
    }

    private void hideDropMenu() {
        frDropMenuRadar.removeAllViews();
        frDropMenuRadar.setVisibility(View.GONE);
        ivCloseRadar.setVisibility(View.GONE);
        ivDropMenu.setVisibility(View.VISIBLE);

    }

    @OnClick(R.id.btn_radar_reload)
    void onReload() {
        // Re-centres on the last known coordinates and re-applies the current layer.
        moveRadarToPosition(latitude, longitude);
    }

    @OnClick(R.id.btn_radar_gift)
    void onShowGift() {   }

    @Override
    public void onRadarTypeSelected(RadarType radar) {

        // The flag is cleared here directly instead of through toggleDropMenu, so the next icon
        // tap opens the menu again.
        dropMenuOpen = false;

        tvTypeRadar.setText(radar.title);
        hideDropMenu();
        this.radarType = radar.type;
        changeLayer(radar.type);

    }

    /**
     * Sets the page overlay and then its metric. For a layer whose overlay name is "rain", it runs
     * javascript:W.store.set('overlay', 'rain').
     */
    void changeLayer(String layerName) {
        StringBuilder sb = new StringBuilder();
        sb.append("W.store.set('overlay', '");
        sb.append(RadarTypeUtils.toOverlayName(layerName));
        sb.append("')");

        webViewRadar.loadUrl("javascript:" + sb.toString());
        DebugLog.loge("changeLayer\n" + sb.toString());
        changeMetric(layerName);
    }

    void changeMetric(String layerName) {
        String metric = RadarTypeUtils.getMetric(getActivity(), layerName);

        // An empty metric from RadarTypeUtils means there is no unit to switch, so no script is
        // sent.
        if (metric.isEmpty())
            return;

        // With overlay name O and metric M, this produces javascript:W.overlays.O.setMetric('M').
        StringBuilder sb = new StringBuilder();
        sb.append("W.overlays." + RadarTypeUtils.toOverlayName(layerName) + ".setMetric('");
        sb.append(metric);
        sb.append("')");

        webViewRadar.loadUrl("javascript:" + sb.toString());
        DebugLog.loge("changeMetric:\n" + sb.toString());
    }

    /**
     * Bridge calls arrive on a WebView background thread, so the list and view changes run on the
     * UI thread. A null list counts as empty and hides the controls.
     */
    @Override
    public void onLayersLoaded(List<String> layers) {
        runOnUiThread(() -> {
            // The list is cleared and refilled in place, so the field keeps the same list object.
            layerTypes.clear();
            if (layers != null) {
                layerTypes.addAll(layers);
            }

            if (btnDropMenuRadar != null && tvTypeRadar != null) {
                // An empty report hides the type label, menu button and reload button, the same
                // state setupWebView starts in.
                if (UtilsLib.isEmptyList(layerTypes)) {
                    tvTypeRadar.post(() -> hideRadarControls());
                } else {
                    tvTypeRadar.post(() -> showRadarControls());
                }
            }
        });
    }

    private void hideRadarControls() {
        tvTypeRadar.setVisibility(View.GONE);
        btnDropMenuRadar.setVisibility(View.GONE);
        btnRadarReload.setVisibility(View.GONE);
    }

    private void showRadarControls() {
        btnDropMenuRadar.setVisibility(View.VISIBLE);
        tvTypeRadar.setVisibility(View.VISIBLE);
        btnRadarReload.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAddressLoaded(Address address) {
        tvAddressRadar.setText(address.getFormatted_address());
        // Refreshes the label from the stored preference, the same source onCreate uses to seed
        // radarType.
        tvTypeRadar.setText(RadarTypeUtils.getTitle(context, PreferenceHelper.getRadarType(context)));
    }

    /**
     * The presenter's units are not used here. The page URL's unit parameter comes from
     * RadarTypeUtils.buildUnitParam.
     */
    @Override
    public void onSettingsLoaded(AppSettings settings) {

    }

    @Override
    public void moveRadarToPosition(double latitude, double longitude) {
        try {
            // The coordinates are stored before sending, so reload and the delayed setup reuse
            // them. For example, 48.85, 2.35 becomes javascript:W.maps.setView([48.85,2.35]).
            // changeLayer then re-applies radarType.
            this.latitude = latitude;
            this.longitude = longitude;
            StringBuilder sb = new StringBuilder();
            sb.append("W.maps.setView([");
            sb.append(latitude);
            sb.append(",");
            sb.append(longitude);
            sb.append("])");
            webViewRadar.loadUrl("javascript:" + sb.toString());
            DebugLog.loge("moveRadarToPosition:\n" + sb.toString());

            changeLayer(radarType);

        } catch (Exception ex) {
            // Any exception while building or sending the scripts is printed and the call returns
            // normally.
            ex.printStackTrace();
        }
    }


    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void setupWebView() {

        // The URL carries the current coordinates, the overlay name and a unit parameter. The
        // coordinates are 0,0 when the presenter found no address.
        String apiRadar = "https://radar.example/en/apiv2/radarWeather.php?lat=" + latitude +
                "&lng=" + longitude +
                "&overlay=" + RadarTypeUtils.toOverlayName(radarType) +
                RadarTypeUtils.buildUnitParam(getActivity(), radarType) +
                "&application_id=com.pelvalix.weather.forecast";

        tvTypeRadar.setVisibility(View.GONE);
        btnDropMenuRadar.setVisibility(View.GONE);
        btnRadarReload.setVisibility(View.GONE);

        //api radar
        DebugLog.loge(apiRadar);
        WebSettings settings = webViewRadar.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(false);
        settings.setSupportZoom(true);
        settings.setDatabaseEnabled(true);
        settings.setLoadsImagesAutomatically(true);

        // Page script reaches returnAndroid through the name "Android". The bridge calls back into
        // this activity as its LayersListener.
        webViewRadar.addJavascriptInterface(new JavascriptBridge(this, this), "Android");

        webViewRadar.loadUrl(apiRadar);

        try {
            webViewRadar.onResume();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        webViewRadar.setWebChromeClient(new WebChromeClient() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onProgressChanged(WebView view, int i) {
                try {
                    // i is the load progress shown as text, for example 42 becomes "42%". %%
                    // prints a literal percent sign. Errors from the text view are ignored.
                    tvProgress.setText(String.format("%d%%", i));
                } catch (Exception e) {
                }
            }
        });


        webViewRadar.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DebugLog.loge("shouldOverrideUrlLoading: " + url);
                // Returning true stops the WebView from navigating. RadarTypeUtils.handleUrl
                // decides which URLs it consumes.
                return RadarTypeUtils.handleUrl(getActivity(), url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // URLs matched by isIgnoredUrl neither hide the map nor arm a timeout.
                if (RadarTypeUtils.isIgnoredUrl(url)) {
                    return;
                }

                super.onPageStarted(view, url, favicon);
                // onPageFinished shows the map and hides the overlay. The timeout only stops
                // loading and hides the overlay.
                webViewRadar.setVisibility(View.INVISIBLE);
                rlProgress.setVisibility(View.VISIBLE);

                scheduleLoadTimeout();

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    // The handler may not exist yet if every page start so far was an ignored URL.
                    if (handler == null)
                        handler = new Handler();
                    // A finished page cancels the pending timeout from scheduleLoadTimeout.
                    handler.removeCallbacks(hideProgressTask);
                } catch (Exception ex) {
                }

                if (rlProgress != null) {
                    rlProgress.setVisibility(View.GONE);
                    webViewRadar.setVisibility(View.VISIBLE);
                }

                // first opne map
                if (!firstLoadScheduled) {
                    firstLoadScheduled = true;
                    // initTemperatureLayer runs 2500 ms after the first finished page. Later
                    // finishes skip it.
                    handler.postDelayed(this::initTemperatureLayer, 2500);
                }
            }

            // init first open map
            private void initTemperatureLayer() {
                if (rlProgress != null) {
                    // When the stored type is not temperature, only the temperature overlay's
                    // metric is set, without switching overlay. moveRadarToPosition then centres
                    // the map and applies radarType.
                    if (!radarType.equalsIgnoreCase(RadarTypeUtils.LayerType.TEMPERATURE.toString())) {
                        changeMetric(RadarTypeUtils.LayerType.TEMPERATURE.toString());
                    }
                    moveRadarToPosition(latitude, longitude);

                    // refreshPosition runs 1500 ms later and sends the same setView and overlay
                    // scripts again.
                    handler.postDelayed(this::refreshPosition, 1500);
                }
            }

            private void refreshPosition() {
                moveRadarToPosition(latitude, longitude);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // Any SSL error cancels the request, so that resource is not loaded.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only an empty log line is written. The progress overlay is left for
                // onPageFinished or the timeout to clear.
                DebugLog.loge("");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                DebugLog.loge("");
            }
        });
    }

    private void scheduleLoadTimeout() {
        if (handler == null) handler = new Handler();
        // Removing the task first keeps a single pending timeout, so each new page start restarts
        // the 90-second window instead of adding a second one.
        handler.removeCallbacks(hideProgressTask);
        handler.postDelayed(hideProgressTask, 90000);
    }

    @Override
    protected void onDestroy() {
        // Any exception in the cleanup is swallowed, so super.onDestroy still runs.
        try {
            webViewRadar.stopLoading();
            presenter.detach();
            // Pending timeout and first-load setup would otherwise run on the closed screen.
            if (handler != null) handler.removeCallbacksAndMessages(null);
        } catch (Exception ex) {
        }
        super.onDestroy();
    }
}
