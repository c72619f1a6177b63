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

    GameWebViewClient(Context c, String s, LoginActionListener listener) {
        context = c;
        homeUrl = s;
        this.listener = listener;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean flag = true;
        if (url.toLowerCase(Locale.CHINESE).indexOf("app://") != 0) {
            if (url.toLowerCase(Locale.CHINESE).indexOf("http://") == 0) {
                view.loadUrl(url);
            }
            flag = false;
        } else {
            // app:// links carry commands from the page, split into parts by "//"
            LoginActionListener loginactionlistener;
            Logger.logError(url);
            String as[] = url.split("//");
            if ("action".equals(as[1])) {
                try {
                    if ("quit_game".equals(as[2])) {
                        PlatformState.getInstance().reset();
                        CommonUtil.clearSession(context);
                        listener.onExitAll();
                    } else if ("change_account".equals(as[2])) {
                        PlatformState.getInstance().reset();
                        CommonUtil.clearSession(context);
                        loginactionlistener = listener;
                        loginactionlistener.onExitCurrent();
                    } else if ("copy".equals(as[2])) {
                        if (Build.VERSION.SDK_INT >= 11) {
                            ((ClipboardManager) context.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText(null, as[3]));
                        } else {
                            ((android.text.ClipboardManager) context.getSystemService("clipboard")).setText(as[3]);
                        }
                        Toast.makeText(context, "礼包码复制成功", 0).show();
                    }
                } catch (Exception exception) {
                }
            } else if ("msg".equals(as[1])) {
                try {
                    String s1 = URLDecoder.decode(as[2], "UTF-8");
                    Toast.makeText(context, s1, 0).show();
                } catch (Exception exception1) {
                }
            }
        }
        return flag;
    }
}
