/*
 * Base for small group screens that share one layout. Subclasses call super.initView first so
 * chatId is read, then build requests with api, post them with send, and show results through
 * showInput, showList and checked. Every request carries the chat id and the current user's uid.
 * refreshSettings ends a flow by returning to the settings screen.
 */
package com.torratix.im.chat.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.torratix.base.activity.BaseActivity;
import com.torratix.base.http.HttpData;
import com.torratix.base.http.HttpExceptionHandler;
import com.torratix.im.chat.api.GroupApi;
import com.torratix.im.chat.databinding.ActivityGroupSimpleBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.TypeReference;
import unnamed.UserManager;

/** The plain screens group settings opens: a text, an input with its button and a list, shown as needed. */
public abstract class GroupSimpleActivity extends BaseActivity<ActivityGroupSimpleBinding> {
    public String chatId;

    @Override
    public void initView() {
        // An mChatId extra takes precedence, so callers may use either key.
        chatId = getIntent().getStringExtra(getIntent().hasExtra("mChatId") ? "mChatId" : "chatId");
    }

    public GroupApi api(String path) {
        return new GroupApi(path, chatId, UserManager.getInstance().getUserInfo().getUserUid());
    }

    /** Sends a group request; onDone gets the reply's data, a failure is shown. */
    public void send(GroupApi api, Consumer<JsonElement> onDone) {
        // onDone receives the reply data as is; pass it to fieldOf only when it is an array of
        // objects.
        HttpRequest.post(this, api, new HttpCallback<HttpData<JsonElement>>(new TypeReference<>()) {
            @Override
            public void onSucceed(HttpData<JsonElement> data) {
                onDone.accept(data.getData());
            }

            @Override
            public void onFail(Exception e) {
                HttpExceptionHandler.resolveException(e);
            }
        });
    }

    /** The field of every object of a reply array. */
    public static List<String> fieldOf(JsonElement array, String field) {
        List<String> values = new ArrayList<>();
        // Throws if the element is not an array, or if an entry is not an object or lacks the
        // field. Example: [{"name":"a"},{"name":"b"}] with field name gives [a, b].
        for (JsonElement e : array.getAsJsonArray()) {
            values.add(e.getAsJsonObject().get(field).getAsString());
        }
        return values;
    }

    public void showList(List<String> rows, int choiceMode) {
        mBinding.list.setChoiceMode(choiceMode);
        // CHOICE_MODE_NONE gets plain rows; any other mode gets check-mark rows that checked can
        // read.
        mBinding.list.setAdapter(new ArrayAdapter<>(this, choiceMode == ListView.CHOICE_MODE_NONE
                ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_multiple_choice, rows));
    }

    /** The values whose list rows are checked. */
    public List<String> checked(List<String> values) {
        List<String> checked = new ArrayList<>();
        // Index i of values must match row i, so pass the same list that was given to showList.
        for (int i = 0; i < values.size(); i++) {
            if (mBinding.list.isItemChecked(i)) {
                checked.add(values.get(i));
            }
        }
        return checked;
    }

    public void showInput(String text, int buttonText) {
        mBinding.input.setText(text);
        mBinding.button.setText(buttonText);
        mBinding.input.setVisibility(View.VISIBLE);
        mBinding.button.setVisibility(View.VISIBLE);
    }

    public String input() {
        // Trimmed, so an input of spaces alone gives an empty string.
        return mBinding.input.getText().toString().trim();
    }

    /** Brings the group settings back and has it reload the group (its onNewIntent). */
    public void refreshSettings() {
        // CLEAR_TOP removes the screens above an existing settings instance, and SINGLE_TOP keeps
        // that instance rather than creating a new one.
        startActivity(new Intent(this, GroupChatSettingActivity.class).putExtra("chatId", chatId)
                .putExtra("isNeedRefresh", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }
}
