/*
 * A fragment whose whole view is a WebView, built when the fragment attaches. The WebView is a
 * plain one or a subclass named in the arguments, and it is configured and given chrome and page
 * clients. The clients pass titles, progress and URL decisions to an optional BrowserListener and
 * stop schemes they do not recognise from loading. Page file-upload requests go through a lazily
 * made FileChooser, whose picker result comes back through onActivityResult. JsBridge is a base
 * for objects exposed to page JavaScript that builds calls back into the page. handleCustomScheme
 * and addToActivity let a host hand matching URLs to other apps and put the fragment on the back
 * stack.
 */
package com.belribex.commons.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.growingio.android.sdk.b.g;
import com.fenmevia.belribex.R;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BrowserFragment extends Fragment {
    /**
     * Built in onAttach, so it exists before onCreateView returns it and stays the same object for
     * the fragment's life.
     */
    public WebView webView;
    private String acceptType;
    /**
     * May be null. Every use in the clients checks it first.
     */
    public BrowserListener listener;
    /**
     * Null until the page first asks for a file. onActivityResult checks it before forwarding.
     */
    private FileChooser fileChooser;


    /**
     * The class name is read back by initWebView. A null or empty name, or WebView's own class
     * name, gives a plain WebView.
     */
    public static BrowserFragment newInstance(final String classname) {
        final BrowserFragment fragment = new BrowserFragment();
        final Bundle args = new Bundle();
        args.putString("extra_webview_classname", classname);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 当fragment被附加到activity时调用，在声明周期中较前，在onCreate前调用
     */
    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.initWebView();
    }

    /**
     * 创建和返回fragment关联的view，系统在建立fragment的用户界面时调用。此方法的实现需要返回用户界面的根视图，如果fragment中没有用户界面刚返回null。
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The inflater and container are not used; the WebView from onAttach becomes the root
        // view.
        return webView;
    }

    private void initWebView() {
        String clazzname = null;
        if (this.getArguments() != null) {
            clazzname = this.getArguments().getString("extra_webview_classname");
        }
        // Example: "android.webkit.WebView" or an empty name takes the direct path. Any other name
        // must denote a class with a public constructor taking exactly a Context.
        if (TextUtils.isEmpty(clazzname) || WebView.class.getName().equals(clazzname)) {
            webView = new WebView(getActivity());
        } else {
            try {
                final Class<?> cls = Class.forName(clazzname);
                final Constructor<?> cst = cls.getConstructor(Context.class);
                webView = (WebView) cst.newInstance(getActivity());
            } catch (Exception e) {
                //ignore
            }
        }
        // Settings and clients are applied the same way whichever path created the view.
        configureWebSettings(webView);
        setupClients(webView);
    }

    /**
     * 当Fragment在用户界面可见时调用
     */
    @Override
    public final void onResume() {
        g.ˈ(this);
        super.onResume();
        // Pairs with webView.onPause below, so the page's extra processing stops while the
        // fragment is off screen and resumes when it returns.
        webView.onResume();
    }

    /**
     * 当fragment在用户界面不再可见时调用
     */
    @Override
    public final void onPause() {
        g.ʼ();
        super.onPause();
        webView.onPause();
    }

    @Override
    public final void onDestroyView() {
        // The WebView is not destroyed here; a host must call destroyWebView itself.
        super.onDestroyView();
    }

    /**
     * The WebView is destroyed only while it still has a ViewGroup parent. It is removed from that
     * parent first, then destroyed. A view without such a parent is left untouched.
     */
    public final void destroyWebView() {
        final ViewParent parent = this.webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this.webView);
            this.webView.destroy();
        }
    }

    /**
     * Calls are gated by SDK level, so each platform gets only the settings it supports. Example:
     * on API 21 mixed content is refused and third-party cookies are accepted, while the render
     * priority and app-cache size calls are skipped.
     */
    private static void configureWebSettings(final WebView webView) {
        final int sdkVersion = Build.VERSION.SDK_INT;
        final Context context = webView.getContext();
        final WebSettings settings = webView.getSettings();

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Together with overview mode, the page is laid out at its own viewport width and first
        // shown zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Pinch zoom stays possible, but no on-screen zoom buttons are shown.
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(context.getCacheDir().toString());
        // The app-cache size limit is set only below API 18.
        if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            settings.setAppCacheMaxSize(Long.MAX_VALUE);
        }
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // The explicit database path is used only below KitKat.
        if (sdkVersion < Build.VERSION_CODES.KITKAT) {
            settings.setDatabasePath(context.getCacheDir() + "/databases");
        }
        settings.setAllowFileAccess(true);
        if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setAllowContentAccess(true);
        }
        if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            settings.enableSmoothTransition();
            settings.setEnableSmoothTransition(true);
        }
        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(true);
        }

        if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        }
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop http resources on https pages are never loaded.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // Images start unblocked here; the page client blocks them while a page loads and unblocks
        // them when it finishes.
        settings.setBlockNetworkImage(false);
        settings.setLoadsImagesAutomatically(true);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    private void updateTitle(final WebView view, final String newTitle) {
        if (!TextUtils.isEmpty(newTitle) && !TextUtils.isEmpty(view.getUrl()) && !view.getUrl().contains(newTitle)) {
            if (listener != null) {
                listener.onTitleChanged(newTitle);
            }
        }
    }
    private void setupClients(final WebView webView) {
        final WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(final WebView view, final String title) {
                updateTitle(view, title);
            }

            @Override
            public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
                // Returning false leaves the dialog to WebView's own handling. Confirm and prompt
                // below follow the same pattern.
                boolean ret;
                if (listener != null) {
                    ret = false;
                } else {
                    ret = super.onJsAlert(view, url, message, result);
                }
                return ret;
            }

            @Override
            public boolean onJsConfirm(final WebView view, final String url, final String message, final JsResult result) {
                boolean ret;
                if (listener != null) {
                    ret = false;
                } else {
                    ret = super.onJsConfirm(view, url, message, result);
                }
                return ret;
            }

            @Override
            public boolean onJsPrompt(final WebView view, final String url, final String message, final String defaultValue, final JsPromptResult result) {
                boolean ret;
                if (listener != null) {
                    ret = false;
                } else {
                    ret = super.onJsPrompt(view, url, message, defaultValue, result);
                }
                return ret;
            }

            @Override
            public void onProgressChanged(final WebView view, final int n) {
                g.ʻ(view, n);
                if (listener != null) {
                    listener.onProgressChanged(n);
                }
                g.ʻ();
            }

            // All three openFileChooser forms start a single-file chooser using the acceptType
            // field.
            public void openFileChooser(final ValueCallback<Uri> uploadMsg) {
                BrowserFragment.this.ensureFileChooser();
                fileChooser.startChooser(BrowserFragment.this, acceptType, uploadMsg);
            }

            public void openFileChooser(final ValueCallback uploadMsg, final String acceptType) {
                BrowserFragment.this.ensureFileChooser();
                fileChooser.startChooser(BrowserFragment.this, BrowserFragment.this.acceptType, uploadMsg);
            }

            public void openFileChooser(final ValueCallback<Uri> uploadMsg, final String acceptType, final String capture) {
                BrowserFragment.this.ensureFileChooser();
                fileChooser.startChooser(BrowserFragment.this, BrowserFragment.this.acceptType, uploadMsg);
            }

            @SuppressLint("NewApi")
            @Override
            public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
                BrowserFragment.this.ensureFileChooser();
                fileChooser.startChooserMulti(BrowserFragment.this, acceptType, filePathCallback);
                return true;
            }
        };
        webView.setWebChromeClient(webChromeClient);
        g.ʻ(webView, webChromeClient);

        final WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                boolean override = false;
                if (listener != null) {
                    override = listener.shouldOverrideUrl(url);
                }
                if (!override) {
                    if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")
                            || url.startsWith("ftp://") || url.startsWith("javascript:") || url.startsWith("about:") || url.startsWith("folder://")
                            || !url.contains("://")) {
                        override = super.shouldOverrideUrlLoading(view, url);
                    } else {
                        override = true;
                    }
                }
                return override;
            }


            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Network images are blocked while the page loads, and loadsImagesAutomatically is
                // forced on so the later unblock can fetch them.
                if (!view.getSettings().getBlockNetworkImage()) {
                    if (!view.getSettings().getLoadsImagesAutomatically()) {
                        view.getSettings().setLoadsImagesAutomatically(true);
                    }
                    view.getSettings().setBlockNetworkImage(true);
                }
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                // Clearing the block makes WebView fetch the images the page already references,
                // after the text has loaded.
                if (view.getSettings().getBlockNetworkImage()) {
                    if (!view.getSettings().getLoadsImagesAutomatically()) {
                        view.getSettings().setLoadsImagesAutomatically(true);
                    }
                    view.getSettings().setBlockNetworkImage(false);
                }
                // The title is checked again at finish, so the listener may receive the same title
                // twice.
                BrowserFragment.this.updateTitle(view, view.getTitle());
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
                new StringBuilder("onReceivedSslError ").append(error);
                // Any certificate error cancels the load; the page is never shown with a bad
                // certificate.
                handler.cancel();
            }

            @Override
            public void onLoadResource(final WebView view, final String url) {
                super.onLoadResource(view, url);
            }
        };
        webView.setWebViewClient(webViewClient);
    }

    /**
     * Only the chooser request code is forwarded, to the fileChooser that ensureFileChooser made
     * before that request started. A fragment recreated meanwhile has none (the page that asked
     * went with the old WebView), so the result is dropped.
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        new StringBuilder("BrowserFragment onActivityResult: ").append(requestCode).append(", ").append(resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // WebView's FileChooser support
        if (requestCode == FileChooser.FILECHOOSER_RESULTCODE && fileChooser != null) {
            fileChooser.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reuses one FileChooser per fragment, so a new request replaces the callback of a pending
     * one.
     */
    private void ensureFileChooser() {
        if (fileChooser == null) {
            fileChooser = new FileChooser();
        }
        if (acceptType == null) {
            acceptType = "*/*";
        }
    }

    /**
     * A true result from shouldOverrideUrl stops WebView from loading that URL.
     */
    public interface BrowserListener {
        void onTitleChanged(final String newTitle);

        boolean shouldOverrideUrl(final String url);

        void onProgressChanged(final int n);
    }

    /**
     * Bridge between JavaScript in a web view and the app.
     */
    public abstract static class JsBridge {
        /**
         * The view that callJs and runAppCallback post to.
         */
        private WebView webView;
        public JsBridge(final WebView webView) {
            this.webView = webView;
        }

        /**
         * Called by page script on a WebView background thread. Every input returns "{}": a blank
         * method returns it directly, and otherwise mapToJson(null) yields the same text.
         */
        @JavascriptInterface
        public final String runAppSync(final String method, final String jsonParam) {
            String ret = "";
            if (method == null || "".equals(method)) {
                ret = "{}";
                return ret;
            }
            new StringBuilder("runAppSync(\"").append(method).append("\", \"").append(jsonParam).append("\")")
                    .append(" on " + Thread.currentThread());
            String data = mapToJson(null);
            new StringBuilder("Android method ").append(method).append(" returns ").append(data);
            ret = data;
            return ret;
        }

        /**
         * Runs on WebView's background thread; a null or empty method returns at once.
         */
        @JavascriptInterface
        public final void runAppAsync(final String method, final String jsonParam, final String callback) {
            if (method == null || "".equals(method)) {
                return;
            }
            new StringBuilder("runAppAsync(\"").append(method).append("\", \"").append(jsonParam).append("\")")
                    .append(" on " + Thread.currentThread());
        }

        /**
         * Posts a JS call to the web view, falling back to loadUrl when evaluateJavascript fails.
         */
        public void callJs(final String method, final String[] keysArgs, final String valuesArgs) {
            // Posting runs the script on the WebView's UI thread, as evaluateJavascript and
            // loadUrl require.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (!runJS(method, keysArgs, valuesArgs, true)) {
                        runJS(method, keysArgs, valuesArgs, false);
                    }
                }
            });
        }

        /**
         * Returns false only when evaluateJavascript throws; the loadUrl path always returns true.
         * The evaluate path leaves valuesArgs out of the call and uses it only to decide whether
         * to attach a result callback. Example with method f, keys {"a"} and value "v": evaluate
         * builds f('a'), while loadUrl builds f('a','v').
         */
        final boolean runJS(final String method, final String[] keysArgs, final String valuesArgs, final boolean isEvaluateJavascript) {
            final String js;
            if (isEvaluateJavascript && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                js = "javascript:" + buildJsCall(method, keysArgs, null);
                new StringBuilder("runJS#1 ").append(js).append(" on " + Thread.currentThread());
                ValueCallback resultCallback = null;
                if (valuesArgs != null) {
                    resultCallback = new ValueCallback() {
                        @Override
                        public void onReceiveValue(final Object o) {
                            // The value arrives as the JSON text of the script's result.
                            handleResult((String) o);
                        }

                        private void handleResult(final String o) {
                            new StringBuilder("JS method#1 ").append(method)
                                    .append(" returns ").append(o).append(" on " + Thread.currentThread());
                        }
                    };
                }
                try {
                    webView.evaluateJavascript(js, resultCallback);
                } catch (Exception e) {
                    new StringBuilder("evaluateJavascript failed: ").append(e);
                    return false;
                }
            } else {
                js = "javascript:" + buildJsCall(method, keysArgs, valuesArgs);
                new StringBuilder("runJS#2 ").append(js).append(" on " + Thread.currentThread());
                // Used below KitKat or after evaluateJavascript failed; this path gives no result
                // back.
                webView.loadUrl(js);
                g.ʻ((View) webView, js);
            }
            return true;
        }

        @JavascriptInterface
        public final void runAppCallback(final String method, final String data) {
            if (method == null || "".equals(method)) {
                return;
            }
            new StringBuilder("JS method#2 ").append(method).append(" returns ").append(data).append(" on " + Thread.currentThread());
            webView.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        /**
         * Builds a JavaScript call such as {@code method('key1','key2','value')}.
         */
        private static String buildJsCall(final String method, final String[] keysArgs, final String valuesArgs) {
            // Each key is quoted and followed by a comma. The trailing comma is removed only when
            // no value follows. Examples: no keys and no value give f(); keys {"a","b"} with no
            // value give f('a','b'); no keys with value "v" give f('v').
            StringBuilder json = new StringBuilder();

            json.append(method).append("(");
            if (keysArgs != null && keysArgs.length > 0) {
                for (String key : keysArgs) {
                    json.append("'").append(key).append("',");
                }
                if (valuesArgs == null) {
                    json.deleteCharAt(json.length() - 1);
                }
            }
            if (valuesArgs != null) {
                json.append("'").append(valuesArgs).append("'");
            }
            json.append(")");
            return json.toString();
        }

        /**
         * 将Map转换成Json
         */
        public static String mapToJson(final Map<String, String> map) {
            // Keys and values are written in double quotes, and a null value becomes the text
            // "null". A comma goes after every entry but the last, counted against the set size.
            // Example: {a=1, b=2} gives {"a":"1","b":"2"}, in the map's iteration order.
            String str = "{}";
            if (map == null) {
                return str;
            }
            StringBuilder json = new StringBuilder();
            json.append("{");
            String tmp = null;
            final Set<?> entrySet = map.entrySet();
            final int len = entrySet.size();
            int i = 0;
            for (Object object : entrySet) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) object;
                json.append("\"").append(entry.getKey()).append("\":");
                tmp = String.valueOf(entry.getValue());
                json.append("\"").append(tmp).append("\"");
                i++;
                if (i < len) {
                    json.append(",");
                }
            }
            json.append("}");
            str = json.toString();
            return str;
        }
    }

    static final class FileChooser {
        /**
         * One request code serves both single and multiple selection; onActivityResult forwards
         * only results carrying it.
         */
        private static final int FILECHOOSER_RESULTCODE = 7890;
        /**
         * Holds -1 until a chooser starts, so results arriving earlier are ignored.
         */
        private int requestCode = -1;
        private ValueCallback<Uri> uploadMessage;
        private ValueCallback<Uri[]> uploadMessageArray;

        private FileChooser() {
        }

        public final void startChooser(Fragment fragment, String acceptType, ValueCallback<Uri> callback) {
            requestCode = FILECHOOSER_RESULTCODE;
            uploadMessage = callback;
            new StringBuilder("Fragment.startActivityForResult: ").append(requestCode).append(", ").append(acceptType);

            // GET_CONTENT with CATEGORY_OPENABLE limits the picker to content that can be opened
            // as a stream. It is wrapped in an untitled system chooser.
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(acceptType);

            fragment.startActivityForResult(Intent.createChooser(i, null), requestCode);
        }

        public final void startChooserMulti(Fragment fragment, String acceptType, ValueCallback<Uri[]> callback) {
            requestCode = FILECHOOSER_RESULTCODE;
            uploadMessageArray = callback;
            new StringBuilder("Fragment.startActivityForResult: ").append(requestCode).append(", ").append(acceptType);

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(acceptType);

            fragment.startActivityForResult(Intent.createChooser(i, null), requestCode);
        }

        /**
         * The single-file callback is served first and gets the picked URI only on RESULT_OK,
         * otherwise null. Each callback is cleared after delivery, so it fires at most once per
         * request.
         */
        public final void handleActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == this.requestCode) {
                if (uploadMessage != null) {
                    Uri result = data != null && resultCode == Activity.RESULT_OK ?
                            data.getData() : null;
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                    new StringBuilder("WebViewFileChooser result: ").append(result);
                } else if (uploadMessageArray != null) {
                    String dataString = null;
                    Uri[] results = null;
                    if (data != null) {
                        dataString = data.getDataString();
                        ClipData clipData = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            clipData = data.getClipData();
                        }
                        if (clipData != null) {
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                results[i] = item.getUri();
                            }
                        }

                        if (dataString != null) {
                            results = new Uri[] { Uri.parse(dataString) };
                        }
                    }

                    uploadMessageArray.onReceiveValue(results);
                    uploadMessageArray = null;
                    if (results != null && results.length > 0) {
                        new StringBuilder("WebViewFileChooser results[0]: ").append(results[0]);
                    }
                }
            }
        }
    }

    /**
     * Tries resolveActivity first, then falls back to the full activity query. The result is true
     * when any activity matches the default category.
     */
    private static boolean canHandleIntent(final Context context, final Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            return true;
        }
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list == null || list.isEmpty()) {
            return false;
        }
        return true;
    }

    public final boolean handleCustomScheme(final String url, final List<String> customSchemeList) {
        boolean rtn = false;
        for (String scheme : customSchemeList) {
            if (url.startsWith(scheme)) {
                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                if (canHandleIntent(getActivity(), intent)) {
                    this.startActivity(intent);
                    rtn = true;
                } else {
                    new StringBuilder("Can not find activity to handle \"").append(scheme).append("\" schema.");
                }
                break;
            }
        }
        return rtn;
    }

    public final void addToActivity(final FragmentActivity activity, final String tag) {
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The transaction is added to the back stack under the same tag, so Back removes the
        // fragment.
        transaction.add(R.id.hg, this, tag);
        g.ʼ(this);
        transaction.addToBackStack(tag);
        g.ʾ(this);
        transaction.commit();
        // Executing at once means onAttach has run and webView exists when this method returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public final void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        g.ʼ(this, hidden);
    }

    @Override
    public final void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        g.ʻ(this, isVisibleToUser);
    }
}
