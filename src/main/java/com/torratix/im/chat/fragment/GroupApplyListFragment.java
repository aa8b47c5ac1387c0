/*
 * Shows a paged list of group join requests for the current user, either for one group or for all
 * of them, and lets the user accept or reject requests one at a time or in bulk. initView reads
 * the arguments and builds the adapter. It then marks the last message of the first dialog-type-5
 * conversation as read and fetches page one. loadApplyList posts the query, and onListResult fills
 * or appends rows and advances pageNumber. Row buttons and the bottom bar's bulk buttons all go
 * through showConfirmPopup and then verifyApplies. The nested deserializer parses that response,
 * and updateItemsAfterVerify writes it back into matching rows. pageNumber and allSelected are
 * shared state that several callbacks change.
 */
package com.torratix.im.chat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.torratix.base.fragment.BaseFragment;
import com.torratix.base.http.HttpData;
import com.torratix.base.http.HttpExceptionHandler;
import com.torratix.base.view.custom.CustomPopup;
import com.torratix.base.view.custom.RecycleViewDivider;
import com.torratix.im.chat.R;
import com.torratix.im.chat.adapter.GroupApplyAdapter;
import com.torratix.im.chat.api.GroupApplyListApi;
import com.torratix.im.chat.api.GroupApplyListByUserIdApi;
import com.torratix.im.chat.api.GroupApplyVerifyApi;
import com.torratix.im.chat.databinding.FragmentGroupAidAllBinding;
import com.torratix.imsdk.contact.db.ContactDaoManager;
import com.torratix.imsdk.db.greendao.GroupEntity;
import com.torratix.imsdk.db.greendao.ConversationEntity;
import com.torratix.imsdk.netty.model.MsgBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityRouter;
import unnamed.AppSession;
import unnamed.ConversationManager;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.MessageDbManager;
import unnamed.PopupBuilder;
import unnamed.ResultCallback;
import unnamed.ToastUtils;
import unnamed.TypeReference;
import unnamed.UserManager;

/**
 * Create this through newInstance, or give it the same two arguments, because initView calls
 * getArguments() without a null check.
 */
public class GroupApplyListFragment extends BaseFragment<FragmentGroupAidAllBinding> {

    /**
     * May be null or empty when no group was given. It goes into the query unchanged, and the
     * adapter receives only whether it is non-empty.
     */
    public String groupId;
    /**
     * Read from the "type" argument, with a default of 1. Type 1 hides the bottom bar and sends
     * beStatus true in the query.
     */
    public int groupType;
    public int pageSize = 15;
    /**
     * The 1-based page the next load will request. Refresh resets it to 1, and onListResult raises
     * it only while more records remain on the server.
     */
    public int pageNumber = 1;
    /**
     * Mirrors the header checkbox. toggleSelectAll flips it, and the adapter's select-all listener
     * overwrites it.
     */
    public boolean allSelected;
    public String userUid;
    public GroupApplyAdapter adapter;
    /**
     * The first conversation whose dialog type is 5, or null if there is none. markMessageRead
     * depends on it being set.
     */
    public ConversationEntity conversation = null;

    /**
     * The two keys written here must match the ones initView reads back.
     */
    public static GroupApplyListFragment newInstance(String groupId, int type) {
        Bundle bundle = new Bundle();
        GroupApplyListFragment fragment = new GroupApplyListFragment();
        bundle.putInt("type", type);
        bundle.putString("groupId", groupId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public GroupApplyListFragment() {
        // The uid is read once, at construction. It serves as the query user and the verifier id.
        // For local lookups a null uid is replaced by "".
        userUid = UserManager.getInstance().getUserInfo().getUserUid();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_group_aid_all;
    }

    @Override
    public void initView() {
        groupId = getArguments().getString("groupId");
        groupType = getArguments().getInt("type", 1);
        // The last argument is true only when a non-empty groupId was passed.
        adapter = new GroupApplyAdapter(R.layout.item_group_aid, groupType, !TextUtils.isEmpty(groupId));
        binding.rv.addItemDecoration(
                new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, R.drawable.divider_chat, true));
        binding.rv.setAdapter(adapter);
        // The no-data text is hidden, so an empty list shows the empty layout without its message.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_hist_no_data, null);
        TextView empty = emptyView.findViewById(R.id.no_data_tv);
        if (empty != null) {
            empty.setVisibility(View.GONE);
        }

        adapter.setEmptyView(emptyView);
        if (groupType == 1) {
            binding.bottomLl.setVisibility(View.GONE);
            binding.divider.setVisibility(View.GONE);
        }

        // A null uid is looked up as "", so the loop below simply finds no match instead of
        // failing.
        List<ConversationEntity> currentConversations = ConversationManager.getInstance()
                .getConversations(userUid == null ? "" : userUid);
        // Only the first matching conversation is used, because the loop breaks on it.
        for (ConversationEntity con : currentConversations) {
            if (con.getDialogType() == 5) {
                conversation = con;
                break;
            }
        }
        MsgBean msgBean = null;
        // msgBean can be non-null only inside this branch, so markMessageRead below always runs
        // with conversation set.
        if (conversation != null) {
            AppSession.getInstance().clearUnread(conversation.getPeerUid());
            msgBean = MessageDbManager.getInstance().getLastMessage(conversation.getPeerUid());
        }
        if (msgBean != null) {
            markMessageRead(msgBean.getsMsgId());
        }

        // Requests page 1, because pageNumber starts at 1.
        loadApplyList();
    }

    @Override
    public void initListener() {
        setClickListener(binding.checkboxLl, this::onCheckBoxClick);
        setClickListener(binding.refuseBtn, this::onRefuseClick);
        setClickListener(binding.agreeBtn, this::onAgreeClick);

        // Dispatches on the clicked view's id. The outer adapter is reached through
        // GroupApplyListFragment.this because the callback parameter shadows the field.
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                int viewId = view.getId();
                if (viewId == R.id.checkBox || viewId == R.id.item_group_apply_root) {
                    GroupApplyListFragment.this.adapter.toggleSelect(position);
                } else {
                    if (viewId == R.id.agree_btn) {
                        // A single row is wrapped in a list so that row actions and bulk actions
                        // share showConfirmPopup.
                        List<GroupApplyListApi.Result.RecordsBean> records = new ArrayList<>();
                        records.add(GroupApplyListFragment.this.adapter.getItem(position));
                        showConfirmPopup(true, records);
                    } else if (viewId == R.id.refuse_btn) {
                        List<GroupApplyListApi.Result.RecordsBean> records = new ArrayList<>();
                        records.add(GroupApplyListFragment.this.adapter.getItem(position));
                        showConfirmPopup(false, records);
                    } else if (viewId == R.id.avatar) {
                        // The target activity is named by class string through ActivityRouter, and
                        // the invited user's id is passed as "userId".
                        Intent intent = ActivityRouter.createIntent("com.torratix.imsdk.contact.activity.ContactDetailActivity");
                        intent.putExtra("userId", GroupApplyListFragment.this.adapter.getItem(position).getBeInviteUserId());
                        startActivity(intent);
                    }
                }
            }
        });

        // Load more requests whatever pageNumber the last successful page left behind. Refresh
        // resets it to 1 first, so onListResult replaces the list instead of appending to it.
        binding.refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                loadApplyList();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                pageNumber = 1;
                loadApplyList();
            }
        });
        // Keeps allSelected and the header checkbox in step when row toggles change the adapter's
        // selection.
        adapter.setOnSelectAllChangeListener(new GroupApplyAdapter.OnSelectAllChangeListener() {
            @Override
            public void onSelectAllChanged(boolean isAllSelect) {
                allSelected = isAllSelect;
                if (isAllSelect) {
                    binding.checkBox.setBackgroundResource(R.drawable.ic_checkbox_checked);
                } else {
                    binding.checkBox.setBackgroundResource(R.drawable.ic_check_box_uncheck);
                }
            }
        });
    }

    private void onCheckBoxClick(View view) {
        toggleSelectAll();
    }

    public final void toggleSelectAll() {
        // Flips the flag first, then applies the new state to both the header icon and the
        // adapter.
        allSelected = !allSelected;

        if (allSelected) {
            binding.checkBox.setBackgroundResource(R.drawable.ic_checkbox_checked);
            adapter.selectAll();
        } else {
            binding.checkBox.setBackgroundResource(R.drawable.ic_check_box_uncheck);
            adapter.clearSelection();
        }
    }

    private void onRefuseClick(View view) {
        verifySelected(false);
    }

    private void onAgreeClick(View view) {
        verifySelected(true);
    }

    public final void verifySelected(boolean agree) {
        List<GroupApplyListApi.Result.RecordsBean> selected = adapter.getSelectedItems();
        // With nothing selected, a toast is shown and no popup opens.
        if (selected == null || selected.isEmpty()) {
            ToastUtils.show(R.string.multi_mode_no_data_select);
            return;
        }
        showConfirmPopup(agree, selected);
    }

    /**
     * Callers must pass a response whose data is non-null, because the paging check below
     * dereferences it. On page 1 the list is replaced; on later pages rows are appended, but only
     * when records are non-null.
     */
    public final void onListResult(HttpData<GroupApplyListApi.Result> response, boolean toFill) {
        if (pageNumber == 1) {
            if (response.getData() != null) {
                fillGroupNames(response, toFill);
                adapter.setList(response.getData().getRecords());
                // Hides the bulk bar when the first page is empty. Nothing in this fragment shows
                // it again.
                if (response.getData().getRecords() == null || response.getData().getRecords().isEmpty()) {
                    binding.bottomLl.setVisibility(View.GONE);
                    binding.divider.setVisibility(View.GONE);
                }
            }
        } else if (response.getData() != null && response.getData().getRecords() != null) {
            fillGroupNames(response, toFill);
            adapter.addData(response.getData().getRecords());
        }

        binding.refreshLayout.finishRefresh();
        binding.refreshLayout.finishLoadMore();

        // With pageSize 15 and a total of 20: page 1 gives 15 < 20, so pageNumber becomes 2; page
        // 2 gives 30 >= 20, so loading stops with no more data.
        if (pageNumber * pageSize >= response.getData().getTotal()) {
            binding.refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            pageNumber++;
            binding.refreshLayout.finishLoadMore();
        }
    }

    public final void fillGroupNames(HttpData<GroupApplyListApi.Result> response, boolean toFill) {
        // When filling, the group name from the local contact database replaces the server's name;
        // if the group is not stored locally, the server's name is kept. A null page has none.
        if (toFill && response.getData().getRecords() != null) {
            for (GroupApplyListApi.Result.RecordsBean record : response.getData().getRecords()) {
                GroupEntity group = ContactDaoManager.getInstance()
                        .getGroup(userUid == null ? "" : userUid, record.getGroupId());
                record.setGroupName(group == null ? record.getGroupName() : group.getGroupName());
            }
        }
    }

    public final void loadApplyList() {
        // The request is built from the current state. beStatus is true only for type 1.
        HttpRequest.post(this, new GroupApplyListByUserIdApi().setUserUid(userUid)
                .setBeStatus(groupType == 1).setGroupId(groupId)
                .setPageNumber(pageNumber).setPageSize(pageSize), new HttpCallback<HttpData<GroupApplyListApi.Result>>
                (new TypeReference<>()) {
            @Override
            public void onSucceed(HttpData<GroupApplyListApi.Result> data) {
                // Returns without touching the list, the refresh indicators or pageNumber.
                if (data.getData() == null) {
                    return;
                }
                // toFill is always true here, so local group names replace the server's where one
                // exists.
                onListResult(data, true);
            }

            @Override
            public void onFail(Exception e) {
                HttpExceptionHandler.resolveException(e);
                // pageNumber is left unchanged, so the next load asks for the same page again.
                finishRefresh();
            }
        });
    }

    public final void finishRefresh() {
        binding.refreshLayout.finishRefresh();
        binding.refreshLayout.finishLoadMore();
    }

    public final void verifyApplies(boolean agree, List<GroupApplyVerifyApi.MemReq> memreqs) {
        // Sends the accept-or-reject flag, the current user as verifier, and one group id and
        // request uuid pair per request.
        HttpRequest.post(this,
                new GroupApplyVerifyApi().setVerfiyStatus(agree).setVerfiyUserId(userUid)
                        .setMemreqParams(memreqs), new HttpCallback<HttpData<JsonElement>>(new TypeReference<>()) {
                    @Override
                    public void onSucceed(HttpData<JsonElement> data) {
                        if (data.getData() == null) {
                            // A response without data is reported as a failed operation, and the
                            // rows stay unchanged.
                            ToastUtils.show(getString(R.string.common_operate_fail));
                            return;
                        }
                        // The data is expected to be a JSON array of objects. Each object is
                        // parsed through the deserializer registered here.
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.registerTypeAdapter(GroupApplyVerifyApi.Result.class, new GroupApplyVerifyResultDeserializer());
                        Gson gson = gsonBuilder.create();
                        List<GroupApplyVerifyApi.Result> results = gson.fromJson(data.getData(), new TypeToken<ArrayList<GroupApplyVerifyApi.Result>>() {
                        }.getType());
                        updateItemsAfterVerify(results);
                    }

                    @Override
                    public void onFail(Exception e) {
                        HttpExceptionHandler.resolveException(e);
                    }
                });
    }

    /**
     * Indexes the loaded rows by request uuid; if two rows share a uuid, the later one wins. For
     * example, a result for uuid "abc" with result true and beStatus "3" sets that row's status to
     * 3 and redraws it.
     */
    public final void updateItemsAfterVerify(List<GroupApplyVerifyApi.Result> results) {
        List<GroupApplyListApi.Result.RecordsBean> items = adapter.getData();
        Map<String, GroupApplyListApi.Result.RecordsBean> differentItems = new HashMap<>();
        for (GroupApplyListApi.Result.RecordsBean item : items) {
            differentItems.put(item.getMemreqUuid(), item);
        }
        for (GroupApplyVerifyApi.Result result : results) {
            GroupApplyListApi.Result.RecordsBean resultItem = differentItems.get(result.getMemreqUuid());
            // Only results flagged true for a loaded row change it; the status arrives as a string
            // and is parsed to an int before being stored.
            if (result.isResult() && resultItem != null) {
                // The position is looked up from the row object itself, so only that one row is
                // notified.
                int index = adapter.getItemPosition(resultItem);
                resultItem.setBeStatus(Integer.parseInt(result.getBeStatus()));
                adapter.notifyItemChanged(index);
            }
        }
        // The selection is cleared after any response that has data, even if no row matched.
        adapter.clearSelection();
    }

    public final void showConfirmPopup(boolean agree, List<GroupApplyListApi.Result.RecordsBean> records) {
        // The popup has an empty title. Its content text is chosen by whether this is an accept or
        // a reject.
        CustomPopup popup = new CustomPopup(getActivity(), "",
                getResources()
                        .getString(agree ? R.string.group_apply_agree_pop_content : R.string.group_apply_refuse_pop_content));
        // Touching outside does not dismiss it, so the popup's own controls must close it.
        new PopupBuilder.Builder(getActivity()).dismissOnTouchOutside(false).asCustom(popup).show();
        popup.setOnConfirmClickListener(new CustomPopup.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                // One MemReq is built per record, carrying that record's group id and request
                // uuid, and the whole batch goes out in a single verify call.
                List<GroupApplyVerifyApi.MemReq> memReqs = new ArrayList<>();
                for (GroupApplyListApi.Result.RecordsBean record : records) {
                    memReqs.add(new GroupApplyVerifyApi.MemReq(record.getGroupId(), record.getMemreqUuid()));
                }
                verifyApplies(agree, memReqs);
            }
        });
    }

    public final void markMessageRead(String sMsgId) {
        // Requires conversation to be non-null. Both callbacks are empty, so the receipt's outcome
        // changes nothing here.
        AppSession.getInstance().sendReadReceipt(sMsgId, conversation.getPeerUid(), new ResultCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(int code, String codeMsg) {
            }
        });
    }

    /**
     * Reads a verify result object: "beStatus" holds the new status, every other key is a
     * request uuid mapped to whether its verification succeeded.
     */
    public class GroupApplyVerifyResultDeserializer implements JsonDeserializer<GroupApplyVerifyApi.Result> {
        @Override
        public GroupApplyVerifyApi.Result deserialize(JsonElement json, Type typeOfT,
                                                      JsonDeserializationContext context) {
            // Each array element must be a JSON object; Gson's getAsJsonObject throws
            // IllegalStateException for anything else.
            JsonObject jsonObject = json.getAsJsonObject();
            GroupApplyVerifyApi.Result result = new GroupApplyVerifyApi.Result();
            // beStatus is optional. If it is missing, the result's status is left unset.
            if (jsonObject.get("beStatus") != null) {
                result.setBeStatus(jsonObject.get("beStatus").getAsString());
            }
            // Each non-beStatus key overwrites the uuid and the flag. For
            // {"beStatus":"3","abc":true} the result is uuid abc, result true, status "3". If
            // there are several uuid keys, only the last one iterated survives.
            for (Map.Entry<String, JsonElement> element : jsonObject.entrySet()) {
                if (element.getKey().equals("beStatus")) {
                    continue;
                }
                result.setMemreqUuid(element.getKey());
                result.setResult(element.getValue().getAsBoolean());
            }

            return result;
        }
    }
}
