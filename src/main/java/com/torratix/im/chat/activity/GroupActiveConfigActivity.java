/*
 * Shows the member's activity score in the title, then fetches the group activity levels and lists
 * each one's alias and minimum score. The list stays empty until the request succeeds, and
 * failures go to the shared HTTP error handler.
 */
package com.torratix.im.chat.activity;

import android.content.Context;
import android.content.Intent;

import com.torratix.base.http.HttpData;
import com.torratix.base.http.HttpExceptionHandler;
import com.torratix.base.http.api.GroupActiveConfigurationApi;
import com.torratix.im.chat.R;

import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.TypeReference;

/** The group activity levels (name and starting score) under the member's own score. */
public class GroupActiveConfigActivity extends SimpleListActivity<GroupActiveConfigurationApi.Result.LevelsDTO> {

    public static void start(Context context, Long activityScore) {
        context.startActivity(new Intent(context, GroupActiveConfigActivity.class).putExtra("activityScore", activityScore));
    }

    @Override
    public void initView() {
        super.initView();
        // Shows 0 when no score was passed.
        setTitle(getString(R.string.group_active_score, getIntent().getLongExtra("activityScore", 0L)));
        HttpRequest.get(this, new GroupActiveConfigurationApi(),
                new HttpCallback<HttpData<GroupActiveConfigurationApi.Result>>(new TypeReference<>()) {
                    @Override
                    public void onSucceed(HttpData<GroupActiveConfigurationApi.Result> data) {
                        // The levels are shown in the order the server returns them.
                        showItems(data.getData().getLevels());
                    }

                    @Override
                    public void onFail(Exception e) {
                        // Only the shared handler reports a failure. The list stays as it was.
                        HttpExceptionHandler.resolveException(e);
                    }
                });
    }

    @Override
    protected CharSequence label(GroupActiveConfigurationApi.Result.LevelsDTO item) {
        // Each row is group_active_config_level formatted with the alias first and then the
        // minimum score.
        return getString(R.string.group_active_config_level, item.getAlias(), item.getMinScore());
    }
}
