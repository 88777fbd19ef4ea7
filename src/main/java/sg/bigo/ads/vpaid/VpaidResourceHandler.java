package sg.bigo.ads.vpaid;

import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Locale;

import sg.bigo.ads.webview.BaseWebViewClient;

/**
 * Serves the VPAID wrapper page, the wrapper script and the locally stored creative script
 * to the WebView instead of loading them from the network.
 */
public abstract class VpaidResourceHandler extends BaseWebViewClient {

    /**
     * Last path segment that gets the inline VPAIDWrapper script. The incoming segment is
     * lowercased before the switch, so this and the other two names must stay all lowercase or
     * they can never match.
     */
    private static final String VPAID_JAVASCRIPT_FILE_NAME = "vpaid.js";

    /**
     * Last path segment that gets the generated wrapper page.
     */
    private static final String VPAID_IFRAME_FILE_NAME = "vpaid_iframe.html";

    /**
     * Served from creativePath, and also written into the wrapper page as a relative script src,
     * so the page's own request for its creative comes back here under exactly this name.
     */
    private static final String VPAID_CREATIVE_JAVASCRIPT_FILE_NAME = "vpaid_creative.js";

    /**
     * File system path of the creative script, opened again on every request for vpaid_creative.js
     * and fixed for the life of this client. Nothing checks it at construction, so a missing file
     * only shows up when that request fails.
     */
    public final String creativePath;

    /**
     * Stores the path without checking it. A path to a file that does not exist is caught only
     * later, when the creative script is requested and the open fails.
     */
    public VpaidResourceHandler(String creativePath) {
        this.creativePath = creativePath;
    }

    /**
     * Declared final, so a subclass cannot change which names are served locally. Returning a
     * WebResourceResponse makes the WebView use its stream as the body for that URL, and returning
     * null leaves the WebView to load the URL itself.
     */
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Only http and https URLs are candidates. Other schemes, such as file or data, skip the
        // switch and go straight to the parent client.
        if (URLUtil.isNetworkUrl(url)) {
            // Lowercasing with Locale.US makes the match case-insensitive without locale-specific
            // rules, so a URL ending in /VPAID_IFRAME.HTML is still served locally.
            // getLastPathSegment leaves out the query and fragment, so a cache-busting ?cb=123
            // does not stop a match. The host and earlier directories play no part in the match.
            String path = Uri.parse(url.toLowerCase(Locale.US)).getLastPathSegment();

            // getLastPathSegment returns null when the URL has no path segments, and a switch on a
            // null String throws NullPointerException. Prefixing an empty string turns null into
            // the text "null", which matches no case. For example, a bare host URL with no path
            // yields "null" and falls through to the parent client.
            switch ("" + path) {
                // Builds the wrapper page in memory on every request. Nothing is cached between
                // requests.
                case VPAID_IFRAME_FILE_NAME:
                    // The page refers to the creative script by a relative src, so that URL
                    // resolves against this page's URL and arrives as a second intercepted request
                    // ending in vpaid_creative.js. The script tag comes before the slot div, so
                    // the creative script runs while that div is not yet in the DOM. This page
                    // does not itself load vpaid.js.
                    InputStream htmlStream = new ByteArrayInputStream(("<!DOCTYPE html>\n"
                            + "<html lang=\"en\">\n"
                            + "<head>\n"
                            + "    <meta charset=\"UTF-8\">\n"
                            + "    <title></title>\n"
                            + "</head>\n"
                            + "<body style=\"width: 100%; height: 100%;\">\n"
                            + "<script src=\"" + VPAID_CREATIVE_JAVASCRIPT_FILE_NAME + "\" type=\"text/javascript\"></script>\n"
                            + "<div id=\"slot\"\n"
                            + "     style=\"width: 100vw; height: 100vh; margin: 0px; padding: 0px; border: none;\"></div>\n"
                            + "</body>\n"
                            + "</html>").getBytes());

                    // The markup is all ASCII, so its bytes read the same under the declared
                    // UTF-8.
                    return new WebResourceResponse("text/html", "UTF-8", htmlStream);

                // Serves the wrapper script from the string below. Its VPAIDWrapper constructor
                // takes the creative, the container element to size, the slot element and the
                // video element. If the creative lacks any of handshakeVersion, initAd, startAd,
                // stopAd, resizeAd, pauseAd, expandAd or collapseAd, or cannot both subscribe and
                // unsubscribe under any of the three method-name styles, the constructor logs and
                // returns before creative is set. Every later call is then rejected. The check can
                // run before its helper functions appear in the text because function declarations
                // are hoisted.
                case VPAID_JAVASCRIPT_FILE_NAME:
                    InputStream javascriptStream = new ByteArrayInputStream(("javascript:'use strict';\n"
                            + "var VPAIDWrapper = function(VPAIDCreative, VPAIDContainer, slot, videoSlot) {\n"
                            + "    if (!checkVPAIDInterface(VPAIDCreative)) {\n"
                            + "        console.log(\"invalid VPAIDCreative: \" + VPAIDCreative);\n"
                            + "        return\n"
                            + "    }\n"
                            + "    this.creative = VPAIDCreative;\n"
                            + "    this.VPAIDContainer = VPAIDContainer;\n"
                            + "    this.slot = slot;\n"
                            + "    this.videoSlot = videoSlot;\n"
                            + "    this.nativeCallQueue = [];\n"
                            + "    this.nativeCallInFlight = false;\n"
                            + "    this.setCallbacksForCreative();\n"
                            + "\n"
                            + "    function isFunction(str) {\n"
                            + "        return typeof str === 'function';\n"
                            + "    }\n"
                            + "\n"
                            + "    function canSubscribeToEvents(adCreative) {\n"
                            + "        return isFunction(adCreative.subscribe) || isFunction(adCreative.addEventListener) || isFunction(adCreative.on);\n"
                            + "    }\n"
                            + "\n"
                            + "    function canUnsubscribeFromEvents(adCreative) {\n"
                            + "        return isFunction(adCreative.unsubscribe) || isFunction(adCreative.removeEventListener) || isFunction(adCreative.off);\n"
                            + "    }\n"
                            + "\n"
                            + "    function checkVPAIDInterface(VPAIDCreative) {\n"
                            + "        //NOTE: skipAd is not part of the method list because it only appears in VPAID 2.0 and we support VPAID 1.0\n"
                            + "        var VPAIDInterfaceMethods = [\n"
                            + "            'handshakeVersion', 'initAd', 'startAd', 'stopAd', 'resizeAd', 'pauseAd', 'expandAd', 'collapseAd'\n"
                            + "        ];\n"
                            + "\n"
                            + "        for (var i = 0, len = VPAIDInterfaceMethods.length; i < len; i++) {\n"
                            + "            if (!VPAIDCreative || !isFunction(VPAIDCreative[VPAIDInterfaceMethods[i]])) {\n"
                            + "                return false;\n"
                            + "            }\n"
                            + "        }\n"
                            + "        return canSubscribeToEvents(VPAIDCreative) && canUnsubscribeFromEvents(VPAIDCreative);\n"
                            + "    }\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.nativeCallComplete = function(command) {\n"
                            + "    if (this.nativeCallQueue.length === 0) {\n"
                            + "        this.nativeCallInFlight = false;\n"
                            + "        return;\n"
                            + "    }\n"
                            + "\n"
                            + "    var nextCall = this.nativeCallQueue.shift();\n"
                            + "    window.location = nextCall;\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.isVPAIDCreativeReady = function(args) {\n"
                            + "    if (this.creative) {\n"
                            + "        return true;\n"
                            + "    }\n"
                            + "    if (args) {\n"
                            + "        var command = args.shift();\n"
                            + "        var msg = 'rejecting ' + command + ' because vpaid is not ready.'\n"
                            + "        console.log(msg);\n"
                            + "        this.executeNativeCall(['VPAIDCreativeError',\n"
                            + "            'command', command,\n"
                            + "            'message', msg]);\n"
                            + "    }\n"
                            + "    return false;\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.executeNativeCall = function(args) {\n"
                            + "    var command = args.shift();\n"
                            + "    var call = 'vpaid://' + command;\n"
                            + "\n"
                            + "    var key, value;\n"
                            + "    var isFirstArgument = true;\n"
                            + "\n"
                            + "    for (var i = 0; i < args.length; i += 2) {\n"
                            + "        key = args[i];\n"
                            + "        value = args[i + 1];\n"
                            + "\n"
                            + "        if (value === null) continue;\n"
                            + "\n"
                            + "        if (isFirstArgument) {\n"
                            + "            call += '?';\n"
                            + "            isFirstArgument = false;\n"
                            + "        } else {\n"
                            + "            call += '&';\n"
                            + "        }\n"
                            + "\n"
                            + "        call += encodeURIComponent(key) + '=' + encodeURIComponent(value);\n"
                            + "    }\n"
                            + "\n"
                            + "    if (this.nativeCallInFlight) {\n"
                            + "        this.nativeCallQueue.push(call);\n"
                            + "    } else {\n"
                            + "        this.nativeCallInFlight = true;\n"
                            + "        window.location = call;\n"
                            + "    }\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.callbackVPAIDEvent = function(args) {\n"
                            + "    if (this.isVPAIDCreativeReady(args)) {\n"
                            + "        this.executeNativeCall(args);\n"
                            + "    }\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.updateVPIADContainer = function(width, height) {\n"
                            + "    this.VPAIDContainer.style.width = width;\n"
                            + "    this.VPAIDContainer.style.height = height;\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.setCallbacksForCreative = function() {\n"
                            + "    var callbacks = {\n"
                            + "        AdStarted: this.onStartAd,\n"
                            + "        AdStopped: this.onStopAd,\n"
                            + "        AdSkipped: this.onSkipAd,\n"
                            + "        AdLoaded: this.onAdLoaded,\n"
                            + "        AdLinearChange: this.onAdLinearChange,\n"
                            + "        AdSizeChange: this.onAdSizeChange,\n"
                            + "        AdExpandedChange: this.onAdExpandedChange,\n"
                            + "        AdSkippableStateChange: this.onAdSkippableStateChange,\n"
                            + "        AdDurationChange: this.onAdDurationChange,\n"
                            + "        AdRemainingTimeChange: this.onAdRemainingTimeChange,\n"
                            + "        AdVolumeChange: this.onAdVolumeChange,\n"
                            + "        AdImpression: this.onAdImpression,\n"
                            + "        AdClickThru: this.onAdClickThru,\n"
                            + "        AdInteraction: this.onAdInteraction,\n"
                            + "        AdVideoStart: this.onAdVideoStart,\n"
                            + "        AdVideoFirstQuartile: this.onAdVideoFirstQuartile,\n"
                            + "        AdVideoMidpoint: this.onAdVideoMidpoint,\n"
                            + "        AdVideoThirdQuartile: this.onAdVideoThirdQuartile,\n"
                            + "        AdVideoComplete: this.onAdVideoComplete,\n"
                            + "        AdUserAcceptInvitation: this.onAdUserAcceptInvitation,\n"
                            + "        AdUserMinimize: this.onAdUserMinimize,\n"
                            + "        AdUserClose: this.onAdUserClose,\n"
                            + "        AdPaused: this.onAdPaused,\n"
                            + "        AdPlaying: this.onAdPlaying,\n"
                            + "        AdError: this.onAdError,\n"
                            + "        AdLog: this.onAdLog\n"
                            + "    };\n"
                            + "    for (var eventName in callbacks) {\n"
                            + "        this.creative.subscribe(callbacks[eventName], eventName, this);\n"
                            + "    }\n"
                            + "};\n"
                            + "\n"
                            + "/////////////////////////// receive events //////////////////////////////\n"
                            + "// Pass through for initAd - when the video player wants to call the ad\n"
                            + "VPAIDWrapper.prototype.initAd = function(width, height, viewMode, desiredBitrate, creativeData) {\n"
                            + "    if (this.isVPAIDCreativeReady(['initAd'])) {\n"
                            + "        this.updateVPIADContainer(width, height);\n"
                            + "        this.videoSlot.videoSlotCanAutoPlay = true;\n"
                            + "        this.creative.initAd(width, height, viewMode, desiredBitrate, creativeData, {\n"
                            + "            slot:this.slot,\n"
                            + "            videoSlot:this.videoSlot\n"
                            + "        });\n"
                            + "    }\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.handshakeVersion = function (version) {\n"
                            + "    if (this.isVPAIDCreativeReady(['handshakeVersion'])) {\n"
                            + "        return this.creative.handshakeVersion(version)\n"
                            + "    } else {\n"
                            + "        return \"\";\n"
                            + "    }\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.resizeAd = function(width, height, viewMode) {\n"
                            + "    if (this.isVPAIDCreativeReady(['resizeAd'])) {\n"
                            + "        this.updateVPIADContainer(width, height);\n"
                            + "        this.creative.resizeAd(width, height, viewMode);\n"
                            + "    }\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.startAd = function() {\n"
                            + "    if (this.isVPAIDCreativeReady(['startAd'])) {\n"
                            + "        this.creative.startAd();\n"
                            + "    }\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.pauseAd = function() {\n"
                            + "    if (this.isVPAIDCreativeReady(['pauseAd'])) {\n"
                            + "        this.creative.pauseAd();\n"
                            + "    }\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.resumeAd = function() {\n"
                            + "    if (this.isVPAIDCreativeReady(['resumeAd'])) {\n"
                            + "        this.creative.resumeAd();\n"
                            + "    }\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.stopAd = function() {\n"
                            + "    if (this.isVPAIDCreativeReady(['stopAd'])) {\n"
                            + "        this.creative.stopAd();\n"
                            + "    }\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.expandAd = function() {\n"
                            + "    if (this.isVPAIDCreativeReady(['expandAd'])) {\n"
                            + "        this.creative.expandAd();\n"
                            + "    }\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.collapseAd = function() {\n"
                            + "    if (this.isVPAIDCreativeReady(['collapseAd'])) {\n"
                            + "        this.creative.collapseAd();\n"
                            + "    }\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.setAdVolume = function(val) {\n"
                            + "    if (this.isVPAIDCreativeReady(['setAdVolume'])) {\n"
                            + "        this.creative.setAdVolume(val);\n"
                            + "    }\n"
                            + "};\n"
                            + "\n"
                            + "/////////////////////////// callbck events //////////////////////////////\n"
                            + "VPAIDWrapper.prototype.onAdError = function(message) {\n"
                            + "    this.callbackVPAIDEvent(['onAdError',\n"
                            + "        'message', message\n"
                            + "    ]);\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.onAdLog = function(message) {\n"
                            + "    this.callbackVPAIDEvent(['onAdLog',\n"
                            + "        'message', message\n"
                            + "    ]);\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.onAdSizeChange = function() {\n"
                            + "    this.callbackVPAIDEvent(['onAdSizeChange',\n"
                            + "        'w', this.creative.getAdWidth(),\n"
                            + "        'h', this.creative.getAdHeight()\n"
                            + "    ]);\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.onAdImpression = function() {\n"
                            + "    this.callbackVPAIDEvent(['onAdImpression']);\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.onAdVideoStart = function() {\n"
                            + "    this.callbackVPAIDEvent(['onAdVideoStart']);\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.onAdVideoFirstQuartile = function() {\n"
                            + "    this.callbackVPAIDEvent(['onAdVideoFirstQuartile']);\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.onAdVideoMidpoint = function() {\n"
                            + "    this.callbackVPAIDEvent(['onAdVideoMidpoint']);\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.onAdVideoThirdQuartile = function() {\n"
                            + "    this.callbackVPAIDEvent(['onAdVideoThirdQuartile']);\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.onAdVideoComplete = function() {\n"
                            + "    this.callbackVPAIDEvent(['onAdVideoComplete']);\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.onAdSkippableStateChange = function() {\n"
                            + "    this.callbackVPAIDEvent(['onAdSkippableStateChange',\n"
                            + "        'state', this.creative.getAdSkippableState()\n"
                            + "    ]);\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.onAdLoaded = function() {\n"
                            + "    this.callbackVPAIDEvent(['onAdLoaded']);\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.onAdPlaying = function() {\n"
                            + "    this.callbackVPAIDEvent(['onAdPlaying']);\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.onStartAd = function() {\n"
                            + "    this.callbackVPAIDEvent(['onStartAd']);\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.onStopAd = function() {\n"
                            + "    this.callbackVPAIDEvent(['onStopAd']);\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.onSkipAd = function() {\n"
                            + "    this.callbackVPAIDEvent(['onSkipAd']);\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.onAdPaused = function() {\n"
                            + "    this.callbackVPAIDEvent(['onAdPaused']);\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.onAdDurationChange = function() {\n"
                            + "    this.callbackVPAIDEvent(['onAdDurationChange',\n"
                            + "        'duration', this.creative.getAdDuration()\n"
                            + "    ]);\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.onAdRemainingTimeChange = function() {\n"
                            + "    this.callbackVPAIDEvent(['onAdRemainingTimeChange',\n"
                            + "        'remaining', this.creative.getAdRemainingTime()\n"
                            + "    ]);\n"
                            + "}\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.onAdUserAcceptInvitation = function() {\n"
                            + "    this.callbackVPAIDEvent(['onAdUserAcceptInvitation']);\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.onAdUserMinimize = function() {\n"
                            + "    this.callbackVPAIDEvent(['onAdUserMinimize']);\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.onAdUserClose = function() {\n"
                            + "    this.callbackVPAIDEvent(['onAdUserClose']);\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.onAdExpandedChange = function() {\n"
                            + "    this.callbackVPAIDEvent(['onAdExpandedChange',\n"
                            + "        'expanded', this.creative.getAdExpanded()\n"
                            + "    ]);\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.onAdClickThru = function(url, id, playerHandles) {\n"
                            + "    this.callbackVPAIDEvent(['onAdClickThru',\n"
                            + "        'url', url,\n"
                            + "        'id', id,\n"
                            + "        'playerHandles', playerHandles\n"
                            + "    ]);\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.onAdInteraction = function(id) {\n"
                            + "    this.callbackVPAIDEvent(['onAdInteraction',\n"
                            + "        'id', id\n"
                            + "    ]);\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.onAdLinearChange = function() {\n"
                            + "    this.callbackVPAIDEvent(['onAdLinearChange',\n"
                            + "        'adLinear', this.creative.getAdLinear()\n"
                            + "    ]);\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.onAdVolumeChange = function() {\n"
                            + "    var volume = this.creative.getAdVolume();\n"
                            + "    if (volume <= 0) {\n"
                            + "        console.log(\"muted\");\n"
                            + "        this.videoSlot.muted = true;\n"
                            + "        this.videoSlot.volume = 0;\n"
                            + "    } else {\n"
                            + "        console.log(\"unmuted\");\n"
                            + "        this.videoSlot.muted = false;\n"
                            + "        this.videoSlot.volume = volume;\n"
                            + "    }\n"
                            + "    this.callbackVPAIDEvent(['onAdVolumeChange',\n"
                            + "        'volume', volume\n"
                            + "    ]);\n"
                            + "};\n"
                            + "\n"
                            + "/////////////////////////// getter events //////////////////////////////\n"
                            + "VPAIDWrapper.prototype.getAdVolume = function() {\n"
                            + "    var volume = this.creative.getAdVolume();\n"
                            + "    return volume;\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.getAdLinear = function() {\n"
                            + "    var adLinear = this.creative.getAdLinear();\n"
                            + "    return adLinear;\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.getAdExpanded = function() {\n"
                            + "    var expanded = this.creative.getAdExpanded();\n"
                            + "    return expanded;\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.getAdSkippableState = function() {\n"
                            + "    var state = this.creative.getAdSkippableState();\n"
                            + "    return state;\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.getAdRemainingTime = function() {\n"
                            + "    var remaining = this.creative.getAdRemainingTime();\n"
                            + "    return remaining;\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.getAdWidth = function() {\n"
                            + "    var adWidth = this.creative.getAdWidth();\n"
                            + "    return adWidth;\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.getAdHeight = function() {\n"
                            + "    var adHeight = this.creative.getAdHeight();\n"
                            + "    return adHeight;\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.getAdDuration = function() {\n"
                            + "    var duration = this.creative.getAdDuration();\n"
                            + "    return duration;\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.getAdCompanions = function() {\n"
                            + "    return this.creative.getAdCompanions();\n"
                            + "};\n"
                            + "\n"
                            + "VPAIDWrapper.prototype.getAdIcons = function() {\n"
                            + "    return this.creative.getAdIcons();\n"
                            + "};").getBytes());

                    return new WebResourceResponse("text/javascript", "UTF-8", javascriptStream);

                // The file is opened anew for each request, so every load of the wrapper page
                // reads whatever the file holds at that moment.
                case VPAID_CREATIVE_JAVASCRIPT_FILE_NAME:
                    // FileInputStream raises FileNotFoundException when the path does not exist,
                    // names a directory, or cannot be opened for reading, and all three cases land
                    // in the catch below.
                    try {
                        FileInputStream stream = new FileInputStream(creativePath);

                        // Declares the content type as text/javascript and the encoding as UTF-8.
                        // The file's real encoding is not checked.
                        return new WebResourceResponse("text/javascript", "UTF-8", stream);
                    } catch (FileNotFoundException e) {
                        // Returning null gives up interception, so the WebView tries to load this
                        // URL itself rather than receiving an error response. Unlike the
                        // fall-through case, the parent client is not consulted here.
                        return null;
                    }
            }
        }

        // Reached for non-network URLs and for any last segment other than the three names,
        // including the "null" case above. The parent client decides what those requests get.
        return super.shouldInterceptRequest(view, url);
    }
}
