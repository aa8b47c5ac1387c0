/*
 * Builds its views in code: the chat's name as text, and a button that calls the message
 * database's deleteChat for the chat id and then closes with RESULT_OK. Only the chatId and
 * chatName extras are read from the intent.
 */
package com.torratix.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torratix.im.chat.R;

import unnamed.MessageDbManager;

/** A one-to-one chat's settings: its name and clearing its history (then RESULT_OK). */
public class SingleChatManageActivity extends AppCompatActivity {

    public static Intent buildIntent(Context context, String chatId, String chatName, String chatAvatar, boolean isGroup, boolean isFileHelper) {
        // Returns the intent without starting it; the caller starts it, and must start it for a
        // result to receive RESULT_OK.
        Intent intent = new Intent(context, SingleChatManageActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String chatId = getIntent().getStringExtra("chatId");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(this);
        name.setText(getIntent().getStringExtra("chatName"));
        root.addView(name);
        Button clear = new Button(this);
        clear.setText(R.string.chat_manage_delete_history);
        clear.setOnClickListener(v -> {
            MessageDbManager.getInstance().deleteChat(chatId);
            // setResult must come before finish for the caller to receive RESULT_OK.
            setResult(RESULT_OK);
            finish();
        });
        root.addView(clear);
        setContentView(root);
    }
}
