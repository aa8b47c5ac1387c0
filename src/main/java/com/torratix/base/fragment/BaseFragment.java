/*
 * Base fragment that inflates its layout, binds it through the static bind(View) of the binding
 * class given as the fragment's type argument, using BaseActivity.bindingOf, and then calls
 * initView() and initListener() once the view exists. Subclasses supply only the layout id and
 * override the hooks.
 */
package com.torratix.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import com.torratix.base.activity.BaseActivity;

/** Inflates getLayoutId(), binds it to T (BaseFragment's type argument), then runs initView() and initListener(). */
public abstract class BaseFragment<T extends ViewBinding> extends Fragment {
    public T binding;

    public abstract int getLayoutId();

    public void initView() {
    }

    public void initListener() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        // Needs a binding class with a static bind(View); any other shape fails with
        // IllegalStateException.
        binding = BaseActivity.bindingOf(getClass(), BaseFragment.class, "bind", View.class, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so binding is already set when initView() and initListener()
        // use it.
        initView();
        initListener();
    }

    /**
     * Unlike BaseActivity.click(), this needs a non-null view.
     */
    public void setClickListener(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }
}
