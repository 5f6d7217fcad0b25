/*
 * Abstract base for the app's tab fragments. It finds the activity's toolbar lazily unless one was
 * set. Subclasses must drive a progress indicator and react when their tab is shown.
 */
package au.com.lorrirex.mbt_consumer_android.fragments;

import android.app.Fragment;
import android.support.v7.widget.Toolbar;

import au.com.lorrirex.mbt_consumer_android.R;

import org.androidannotations.annotations.EFragment;

@EFragment
public abstract class BaseFragment extends Fragment {

    private Toolbar toolbar;

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public Toolbar getToolbar() {
        // The lookup runs only while no toolbar is cached, and it needs the fragment to be
        // attached to an activity.
        if (toolbar == null) {
            toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        }
        return toolbar;
    }

    protected abstract void setIndeterminate(boolean indeterminate);

    public abstract void imVisible();

}
