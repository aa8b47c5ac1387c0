/*
 * Base screen that builds its view binding by reflection from the subclass's type argument, wires
 * the optional title bar, and routes Back through one dispatcher callback. onCreate runs in a
 * fixed order: inflate and set the content, find the title-bar views, register the Back handling,
 * then call initView() and onEvent(), so both hooks can use mBinding and the title bar. bindingOf
 * is shared with BaseFragment, which calls it with a different factory. The class also owns one
 * loading dialog at a time, dismissed at the latest in onDestroy.
 */
package com.torratix.base.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.torratix.base.R;

import java.lang.reflect.ParameterizedType;

/**
 * Screens inflate their binding T (BaseActivity's own type argument), then run initView() and onEvent().
 * A layout that includes layout_title_bar gets mIvLeftBack (goes back) and mTvCenterTitle (setTitle);
 * without it both stay null.
 */
public abstract class BaseActivity<T extends ViewBinding> extends AppCompatActivity {
    public T mBinding;
    protected ImageView mIvLeftBack;
    protected TextView mTvCenterTitle;
    private AlertDialog loadingDialog;

    /**
     * Binding and content are set before the title-bar lookups because findViewById searches the
     * view that was just set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the binding class's static inflate(LayoutInflater); if the class has no such
        // method, onCreate fails with IllegalStateException.
        mBinding = bindingOf(getClass(), BaseActivity.class, "inflate", LayoutInflater.class, getLayoutInflater());
        setContentView(mBinding.getRoot());
        mIvLeftBack = findViewById(R.id.header_left_back_iv);
        mTvCenterTitle = findViewById(R.id.header_title_tv);
        // The back icon goes through the dispatcher rather than finishing directly, so
        // onHandleOnBackPressed also applies to it.
        click(mIvLeftBack, v -> getOnBackPressedDispatcher().onBackPressed());
        // Registered with this activity as owner, so the callback is removed when the activity is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // When the screen does not handle Back, this callback turns itself off,
                // re-dispatches so the next handler or the default Back (finishing) runs, then
                // turns itself back on for later presses.
                if (!onHandleOnBackPressed()) {
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                }
            }
        });
        initView();
        onEvent();
    }

    /**
     * Calls the static factory of the binding class that {@code base} is given as type argument in the
     * superclass chain of {@code type}.
     */
    @SuppressWarnings("unchecked")
    public static <B> B bindingOf(Class<?> type, Class<?> base, String factory, Class<?> argType, Object arg) {
        // Walks up until type is the direct subclass of base, because only that class's generic
        // superclass names the binding. Example: B extends A extends BaseActivity<FooBinding>
        // stops at A and finds FooBinding. base must be in the chain, and that subclass must pass
        // a concrete class; a type variable there fails the cast to Class.
        while (type.getSuperclass() != base) {
            type = type.getSuperclass();
        }
        Class<?> binding = (Class<?>) ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0];
        try {
            // The target is null because the factory is static; the caller's expected type fixes
            // B, which is unchecked here.
            return (B) binding.getMethod(factory, argType).invoke(null, arg);
        } catch (ReflectiveOperationException e) {
            // InvocationTargetException is also a ReflectiveOperationException, so an exception
            // thrown inside the factory is wrapped here too.
            throw new IllegalStateException("Cannot create " + binding.getName(), e);
        }
    }

    /**
     * Hook that runs once the binding and title bar are ready; empty by default.
     */
    public void initView() {
    }

    /**
     * Hook that runs after initView(), for wiring listeners; empty by default.
     */
    public void onEvent() {
    }

    /** True when the screen handled Back itself; false lets the default Back run. */
    public boolean onHandleOnBackPressed() {
        return false;
    }

    /**
     * Keeps the framework title and mirrors it into the custom title bar when the layout has one.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mTvCenterTitle != null) {
            mTvCenterTitle.setText(title);
        }
    }

    /**
     * Does nothing for a null view, so the result of findViewById can be passed in even when the
     * layout lacks that view.
     */
    public void click(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Unlike click(), visible() and gone() need a non-null view.
     */
    public void visible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public void gone(View view) {
        view.setVisibility(View.GONE);
    }

    public void showLoadingDialog(String msg) {
        // Dismisses any current dialog first, so a second call replaces it rather than leaving the
        // first on screen with no reference.
        hideDialog();
        // Cannot be cancelled by Back or an outside tap, so it stays until hideDialog() or
        // onDestroy.
        loadingDialog = new AlertDialog.Builder(this).setMessage(msg).setCancelable(false).show();
    }

    public void hideDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity is torn down so the dialog does not outlive its window.
        hideDialog();
        super.onDestroy();
    }
}
