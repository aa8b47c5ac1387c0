package com.torratix.base.view.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torratix.im.chat.R;

/**
 * Shows a web page: a link tapped in a message (with the message's fp) or one of the chat's pinned
 * links (with its name, icon and id). The title is the link's name, else its address.
 */
public class ChatLinkActivity extends AppCompatActivity {

    public static void startForMessage(Context context, int source, String url, String fp) {
        context.startActivity(intent(context, source, url).putExtra("fp", fp));
    }

    public static void startForLink(Context context, int source, String url, String name, String icon, String tagId) {
        context.startActivity(intent(context, source, url).putExtra("name", name).putExtra("icon", icon).putExtra("tagId", tagId));
    }

    private static Intent intent(Context context, int source, String url) {
        return new Intent(context, ChatLinkActivity.class).putExtra("source", source).putExtra("url", url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_link);
        String url = getIntent().getStringExtra("url");
        String name = getIntent().getStringExtra("name");
        ((TextView) findViewById(R.id.tv_page_title)).setText(TextUtils.isEmpty(name) ? url : name);
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        if (url != null && !url.contains("://")) url = "http://" + url;
        webView.loadUrl(url);
    }
}
