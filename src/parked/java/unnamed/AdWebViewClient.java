/*
 * A WebViewClient that passes each WebView event first to SafeDK reporting hooks and then to
 * handler methods that act on a zzbu controller. A URL is forwarded to zzbu.a(controller).d
 * whenever zzbu.f(controller, url) accepts it. Both navigation overrides also return true for such
 * URLs, which stops the WebView from loading them itself. Page-finish events call
 * zzbu.b(controller, true), and load errors go to zzbu.a(controller).e.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.internal.consent_sdk.zzbs;
import com.google.android.gms.internal.consent_sdk.zzbu;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

public final class AdWebViewClient extends WebViewClient {

  public final zzbu controller;

  public AdWebViewClient(zzbu controller, zzbs listener) {
    this.controller = controller;
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    Logger.d("AdMob|SafeDK: Execution> Lqt3;->shouldOverrideUrlLoading(Landroid/webkit/WebView;Ljava/lang/String;)Z");
    // The handler runs before the brand-safety hook so that its decision can be reported as the
    // handled flag.
    boolean handled = handleShouldOverrideUrlLoading(view, url);
    BrandSafetyUtils.onShouldOverrideUrlLoading("com.google.ads", view, url, handled);
    return handled;
  }

  @TargetApi(Build.VERSION_CODES.N)
  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    Logger.d("AdMob|SafeDK: Execution> Lqt3;->shouldOverrideUrlLoading(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;)Z");
    boolean handled = handleShouldOverrideUrlLoading(view, request);
    BrandSafetyUtils.onShouldOverrideUrlLoading("com.google.ads", view, request, handled);
    return handled;
  }

  @Override
  public final void onPageFinished(WebView view, String url) {
    Logger.d("AdMob|SafeDK: Execution> Lqt3;->onPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
    // Here the reporting hook runs before the controller is told the page finished, the reverse of
    // the order in shouldOverrideUrlLoading.
    BrandSafetyUtils.onWebViewPageFinished("com.google.ads", view, url);
    handlePageFinished(view, url);
  }

  @Override
  public final void onLoadResource(WebView view, String url) {
    Logger.d("AdMob|SafeDK: Execution> Lqt3;->onLoadResource(Landroid/webkit/WebView;Ljava/lang/String;)V");
    CreativeInfoManager.onResourceLoaded("com.google.ads", view, url);
    handleLoadResource(view, url);
  }

  @Override
  public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    Logger.d("AdMob|SafeDK: Execution> Lqt3;->onReceivedError(Landroid/webkit/WebView;ILjava/lang/String;Ljava/lang/String;)V");
    BrandSafetyUtils.onWebViewReceivedError("com.google.ads", view, errorCode, description, failingUrl);
    handleReceivedError(view, errorCode, description, failingUrl);
  }

  /**
   * Returning true tells the WebView the URL was consumed and must not be loaded, and false lets
   * normal loading go ahead. For example, a URL that zzbu.f accepts is handed to the controller
   * and the navigation is cancelled.
   */
  public boolean handleShouldOverrideUrlLoading(WebView view, String url) {
    if (zzbu.f(controller, url)) {
      zzbu.a(controller).d(url);
      return true;
    }
    return false;
  }

  @TargetApi(Build.VERSION_CODES.N)
  public boolean handleShouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    // The request-based variant exists from API 24 and reduces to the same string check by turning
    // the request URI into text.
    final String url = request.getUrl().toString();
    if (zzbu.f(controller, url)) {
      zzbu.a(controller).d(url);
      return true;
    }
    return false;
  }

  /** Handles when the HTML page is first loaded. */
  public void handlePageFinished(WebView view, String url) {
    // The log line and zzbu.b(controller, true) run only while zzbu.e(controller) returns false.
    if (!zzbu.e(controller)) {
      Log.d("UserMessagingPlatform", "Wall html loaded.");
      zzbu.b(controller, true);
    }
  }

  /**
   * Matching resource loads are forwarded in the same way, but nothing is cancelled, because
   * onLoadResource cannot stop the load.
   */
  public void handleLoadResource(WebView view, String url) {
    if (zzbu.f(controller, url)) {
      zzbu.a(controller).d(url);
    }
  }

  public void handleReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    // Every error is forwarded unfiltered, with its code, description and failing URL.
    zzbu.a(controller).e(errorCode, description, failingUrl);
  }

  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
    // The base class returns null, which lets the WebView load normally. The WebView then uses
    // whatever CreativeInfoManager returns in place of that result.
    WebResourceResponse response = super.shouldInterceptRequest(view, request);
    response = CreativeInfoManager.onWebViewResponseWithHeaders("com.google.ads", view, request, response);
    return response;
  }

  @Override
  public void onPageStarted (WebView view, String url, Bitmap favicon) {
    // The base behaviour runs first and the page-start hook runs after it.
    super.onPageStarted(view, url, favicon);
    BrandSafetyUtils.onWebViewPageStarted("com.google.ads", view, url);
  }
}
