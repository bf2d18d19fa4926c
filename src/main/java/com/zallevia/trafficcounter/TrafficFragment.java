/*
 * Base class for fragments that capture their hosting FragmentActivity and the shared
 * TrafficContext when attached, then inflate a common header layout and hand it to the subclass's
 * initViews.
 */
package com.zallevia.trafficcounter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class TrafficFragment extends Fragment {
    public FragmentActivity activity;
    public TrafficContext context;

    protected TrafficFragment() {
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The host must be a FragmentActivity; any other activity type fails this cast.
        this.activity = (FragmentActivity) activity;
        this.context = (TrafficContext) this.activity.getApplicationContext();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_header, container, false);
        // onAttach runs before onCreateView, so initViews can already use activity and context.
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected abstract void initViews(View view);
}
