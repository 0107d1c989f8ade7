package com.elredex.togetherws.fragment.lazyfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base for fragments that build their views in onCreateViewLazy instead of onCreateView. The
 * fragment's root is a FrameLayout; setContentView inflates a layout into it and findViewById
 * searches that layout.
 */
public class LazyFragment extends Fragment {

    private LayoutInflater inflater;
    private FrameLayout layout;
    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        layout = new FrameLayout(inflater.getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The subclass fills the container right away, once per created view.
        onCreateViewLazy(savedInstanceState);
        return layout;
    }

    /**
     * Called from onCreateView after the container exists. Subclasses call setContentView here.
     */
    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    public void setContentView(int layoutResID) {
        layout.removeAllViews();
        contentView = inflater.inflate(layoutResID, layout, false);
        layout.addView(contentView);
    }

    /**
     * Looks the id up in the layout given to setContentView; null before it was called.
     */
    public View findViewById(int id) {
        if (contentView != null) {
            return contentView.findViewById(id);
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        layout = null;
    }
}
