/*
 * Inflates the update layout and lets the shared UpdateHelper fill it from the fragment's
 * arguments, with a later action that finishes the host activity.
 */
package com.alvabex.android.tv.update;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvabex.android.tv.R;

/**
 * The update screen's content: the app logo, the new version and what it brings, and UpdateButtons
 * to download (then install) it or to leave. Its arguments are the update screen's extras.
 */
public class UpdateFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When getArguments() is null, bindUpdateViews builds the extras from the helper's last
        // check. The getActivity() check covers a later click that arrives after the fragment is
        // detached.
        UpdateHelper.getInstance(view.getContext()).bindUpdateViews(view, getArguments(), new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }
}
