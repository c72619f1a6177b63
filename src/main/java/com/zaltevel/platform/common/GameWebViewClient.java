package com.zaltevel.platform.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zaltevel.platform.listener.LoginActionListener;

import java.net.URLDecoder;
import java.util.Locale;

final class GameWebViewClient extends WebViewClient {
    private Context context;
    private String homeUrl;
    private LoginActionListener listener;

    GameWebViewClient(Context context, String homeUrl, LoginActionListener listener) {
        this.context = context;
        this.homeUrl = homeUrl;
        this.listener = listener;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handled = true;
        if (url.toLowerCase(Locale.CHINESE).indexOf("app://") != 0) {
            if (url.toLowerCase(Locale.CHINESE).indexOf("http://") == 0) {
                view.loadUrl(url);
            }
            handled = false;
        } else {
            // app:// links carry commands from the page, split into parts by "//"
            Logger.logError(url);
            String[] parts = url.split("//");
            if ("action".equals(parts[1])) {
                try {
                    if ("quit_game".equals(parts[2])) {
                        PlatformState.getInstance().reset();
                        CommonUtil.clearSession(context);
                        listener.onExitAll();
                    } else if ("change_account".equals(parts[2])) {
                        PlatformState.getInstance().reset();
                        CommonUtil.clearSession(context);
                        listener.onExitCurrent();
                    } else if ("copy".equals(parts[2])) {
                        // Devices below Honeycomb lack ClipData, so the older text-only clipboard
                        // API is used there.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, parts[3]));
                        } else {
                            ((android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(parts[3]);
                        }
                        Toast.makeText(context, "礼包码复制成功", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            } else if ("msg".equals(parts[1])) {
                try {
                    // The message arrives URL-encoded, so escapes such as %20 are decoded as UTF-8
                    // before display.
                    String message = URLDecoder.decode(parts[2], "UTF-8");
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        }
        return handled;
    }
}
