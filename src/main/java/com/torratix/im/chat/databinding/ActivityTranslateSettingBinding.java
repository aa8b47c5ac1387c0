/*
 * Binds the translation settings screen to twelve child views: two switches, four text labels and
 * six row containers. inflate loads activity_translate_setting, attaches it to a parent only on
 * request and hands the root to bind. bind resolves the views in a fixed order, throws through
 * missing at the first absent ID and finally casts the root and constructs the binding. The fields
 * are then fixed references that callers read directly.
 */
package com.torratix.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.torratix.base.view.custom.button.SwitchButton;
import com.torratix.im.chat.R;

/** Hand-written equivalent of what the view-binding generator emits for activity_translate_setting.xml. */
public final class ActivityTranslateSettingBinding implements ViewBinding {
    /**
     * Exposed only through getRoot. bind casts the incoming view to LinearLayout after all twelve
     * lookups, so a wrong root type surfaces last.
     */
    @NonNull private final LinearLayout rootView;
    /**
     * SwitchButton comes from the shared base module. A view with this ID of a different class
     * makes bind throw ClassCastException at its lookup.
     */
    @NonNull public final SwitchButton sbAutoTranslate;
    @NonNull public final SwitchButton sbAutoTranslateRealtime;
    @NonNull public final TextView tvTranslateSettingChannel;
    @NonNull public final TextView tvTranslateSettingLanguage;
    @NonNull public final TextView tvTranslateSettingChannelSend;
    @NonNull public final TextView tvTranslateSettingLanguageSend;
    /**
     * The row containers are bound separately from the labels inside them, so rows and their text
     * are reached through different fields.
     */
    @NonNull public final LinearLayout llTranslateSettingChannel;
    @NonNull public final LinearLayout llTranslateSettingLanguage;
    @NonNull public final LinearLayout llSwitch;
    @NonNull public final LinearLayout llTranslateSettingChannelSend;
    @NonNull public final LinearLayout llTranslateSettingLanguageSend;
    @NonNull public final LinearLayout llSwitchRealtime;

    /**
     * Copies the references without checks, relying on bind to have rejected nulls first.
     */
    private ActivityTranslateSettingBinding(LinearLayout rootView, SwitchButton sbAutoTranslate, SwitchButton sbAutoTranslateRealtime, TextView tvTranslateSettingChannel, TextView tvTranslateSettingLanguage, TextView tvTranslateSettingChannelSend, TextView tvTranslateSettingLanguageSend, LinearLayout llTranslateSettingChannel, LinearLayout llTranslateSettingLanguage, LinearLayout llSwitch, LinearLayout llTranslateSettingChannelSend, LinearLayout llTranslateSettingLanguageSend, LinearLayout llSwitchRealtime) {
        this.rootView = rootView;
        this.sbAutoTranslate = sbAutoTranslate;
        this.sbAutoTranslateRealtime = sbAutoTranslateRealtime;
        this.tvTranslateSettingChannel = tvTranslateSettingChannel;
        this.tvTranslateSettingLanguage = tvTranslateSettingLanguage;
        this.tvTranslateSettingChannelSend = tvTranslateSettingChannelSend;
        this.tvTranslateSettingLanguageSend = tvTranslateSettingLanguageSend;
        this.llTranslateSettingChannel = llTranslateSettingChannel;
        this.llTranslateSettingLanguage = llTranslateSettingLanguage;
        this.llSwitch = llSwitch;
        this.llTranslateSettingChannelSend = llTranslateSettingChannelSend;
        this.llTranslateSettingLanguageSend = llTranslateSettingLanguageSend;
        this.llSwitchRealtime = llSwitchRealtime;
    }

    /**
     * Returns the view bind received; every field's view lies somewhere beneath it.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root is neither attached nor given layout params from a container.
     */
    @NonNull
    public static ActivityTranslateSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityTranslateSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the call returns the layout root, while a given parent still
        // determines its layout params.
        View root = inflater.inflate(R.layout.activity_translate_setting, parent, false);
        // A true attachToParent with a null parent throws NullPointerException here.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Lookups run switches first, then labels, then rows. With several IDs absent, the exception
     * names the earliest in this order: if both sb_auto_translate_realtime and ll_switch are
     * missing, only sb_auto_translate_realtime is reported.
     */
    @NonNull
    public static ActivityTranslateSettingBinding bind(@NonNull View rootView) {
        // The single id variable is reassigned before each lookup so the failing branch reports
        // the ID just tried.
        int id = R.id.sb_auto_translate;
        SwitchButton sbAutoTranslate = rootView.findViewById(id);
        if (sbAutoTranslate == null) return missing(rootView, id);
        id = R.id.sb_auto_translate_realtime;
        SwitchButton sbAutoTranslateRealtime = rootView.findViewById(id);
        if (sbAutoTranslateRealtime == null) return missing(rootView, id);
        id = R.id.tv_translate_setting_channel;
        TextView tvTranslateSettingChannel = rootView.findViewById(id);
        if (tvTranslateSettingChannel == null) return missing(rootView, id);
        id = R.id.tv_translate_setting_language;
        TextView tvTranslateSettingLanguage = rootView.findViewById(id);
        if (tvTranslateSettingLanguage == null) return missing(rootView, id);
        id = R.id.tv_translate_setting_channel_send;
        TextView tvTranslateSettingChannelSend = rootView.findViewById(id);
        if (tvTranslateSettingChannelSend == null) return missing(rootView, id);
        id = R.id.tv_translate_setting_language_send;
        TextView tvTranslateSettingLanguageSend = rootView.findViewById(id);
        if (tvTranslateSettingLanguageSend == null) return missing(rootView, id);
        id = R.id.ll_translate_setting_channel;
        LinearLayout llTranslateSettingChannel = rootView.findViewById(id);
        if (llTranslateSettingChannel == null) return missing(rootView, id);
        id = R.id.ll_translate_setting_language;
        LinearLayout llTranslateSettingLanguage = rootView.findViewById(id);
        if (llTranslateSettingLanguage == null) return missing(rootView, id);
        id = R.id.ll_switch;
        LinearLayout llSwitch = rootView.findViewById(id);
        if (llSwitch == null) return missing(rootView, id);
        id = R.id.ll_translate_setting_channel_send;
        LinearLayout llTranslateSettingChannelSend = rootView.findViewById(id);
        if (llTranslateSettingChannelSend == null) return missing(rootView, id);
        id = R.id.ll_translate_setting_language_send;
        LinearLayout llTranslateSettingLanguageSend = rootView.findViewById(id);
        if (llTranslateSettingLanguageSend == null) return missing(rootView, id);
        id = R.id.ll_switch_realtime;
        LinearLayout llSwitchRealtime = rootView.findViewById(id);
        if (llSwitchRealtime == null) return missing(rootView, id);
        // Reached only after all twelve lookups returned non-null views.
        return new ActivityTranslateSettingBinding((LinearLayout) rootView, sbAutoTranslate, sbAutoTranslateRealtime, tvTranslateSettingChannel, tvTranslateSettingLanguage, tvTranslateSettingChannelSend, tvTranslateSettingLanguageSend, llTranslateSettingChannel, llTranslateSettingLanguage, llSwitch, llTranslateSettingChannelSend, llTranslateSettingLanguageSend, llSwitchRealtime);
    }

    /**
     * Never returns normally; getResourceName supplies the readable resource name for the message,
     * and the return type only lets bind write return missing(...).
     */
    private static ActivityTranslateSettingBinding missing(View rootView, int id) {
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
