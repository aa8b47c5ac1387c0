/*
 * Opens the join-request list fragment full screen with the group id and type from its Intent.
 */
package com.torratix.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.torratix.im.chat.fragment.GroupApplyListFragment;

/** Hosts the join-request list: all groups the user manages, or one group (groupId); type as the fragment reads it. */
public class GroupApplyListActivity extends AppCompatActivity {

    /**
     * A null groupId is passed through unchanged to the fragment.
     */
    public static void start(Context context, String groupId, int type) {
        context.startActivity(new Intent(context, GroupApplyListActivity.class).putExtra("groupId", groupId)
                .putExtra("type", type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on the first create. After the activity is recreated, the
        // fragment manager restores it, and adding another would put two copies on screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, GroupApplyListFragment
                    .newInstance(getIntent().getStringExtra("groupId"), getIntent().getIntExtra("type", 1))).commitNow();
        }
    }
}
