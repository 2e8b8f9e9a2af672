/*
 * Subclass, built by FragmentBuilder_, that finds tvSoundName and rvList in the inflated layout
 * and then calls init(). onCreate registers this instance with its own notifier. onViewCreated
 * fires that notifier, which reaches onViewChanged, so the view lookup and init() happen only
 * after a content view exists. onDestroyView clears the view references so they are not kept once
 * the view is gone. A map keyed by class stores the objects passed to putBean.
 */
package com.elritor.nightlight.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elritor.nightlight.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddToPlaylistDialog_ extends AddToPlaylistDialog
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier around init_ and the superclass onCreate, then
        // restores the previous one, so the registration lands on this fragment's notifier only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups made before onCreateView, or after onDestroyView, return null instead of
        // throwing.
        return (contentView_ == null)?((T)null):((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating dialog_add_to_playlist when the parent returns no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_add_to_playlist, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        tvSoundName = null;
        rvList = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the fields and runs init().
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AddToPlaylistDialog_.FragmentBuilder_ builder() {
        return new AddToPlaylistDialog_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends Object> T getBean(final Class<T> clazz) {
        // Returns null for a class that was never put.
        return ((T)(beans_.get(clazz)));
    }

    @Override
    public<T extends Object> void putBean(final Class<T> clazz, T bean) {
        this.beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvSoundName = hasViews.internalFindViewById(R.id.tvSoundName);
        rvList = hasViews.internalFindViewById(R.id.rvList);
        // Runs after both fields are assigned, because init() uses rvList and tvSoundName
        // directly.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AddToPlaylistDialog_.FragmentBuilder_, AddToPlaylistDialog>
    {


        @Override
        public AddToPlaylistDialog build() {
            // Arguments come from the builder; show() adds the sound to them.
            AddToPlaylistDialog_ fragment_ = new AddToPlaylistDialog_();
            // The builder's args bundle becomes the fragment's arguments, and show() later writes
            // the sound into it.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
