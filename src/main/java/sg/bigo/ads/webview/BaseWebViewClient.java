package sg.bigo.ads.webview;

import android.webkit.WebViewClient;

/** The base client of the ad WebViews; requests it does not intercept load from the network. */
public class BaseWebViewClient extends WebViewClient {
}
