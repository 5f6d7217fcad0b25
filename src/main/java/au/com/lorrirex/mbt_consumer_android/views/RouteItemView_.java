package au.com.lorrirex.mbt_consumer_android.views;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.com.lorrirex.mbt_consumer_android.R;
import au.com.lorrirex.mbt_consumer_android.TransportAppApplication_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds layout children to the parent's fields after inflation and sets app.
 */
public final class RouteItemView_
        extends RouteItemView
        implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RouteItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Call this rather than the constructor so the children exist before bind touches them.
     */
    public static RouteItemView build(Context context) {
        RouteItemView_ instance = new RouteItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Prevents a repeat inflate, which would add the layout's children twice.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.route_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily swaps in this view's notifier so registration targets it, then restores the
        // previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = TransportAppApplication_.getInstance();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        routeBusDistance = ((TextView) hasViews.findViewById(R.id.routeBusDistance));
        routeName = ((TextView) hasViews.findViewById(R.id.routeName));
        progressBar = ((ProgressBar) hasViews.findViewById(R.id.progressBar));
    }

}
