package au.com.lorrirex.mbt_consumer_android.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.lorrirex.mbt_consumer_android.R;
import au.com.lorrirex.mbt_consumer_android.TransportAppApplication_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds layout children to the parent's fields after inflation and sets app.
 */
public final class NearbyStopItemView_
        extends NearbyStopItemView
        implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NearbyStopItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Use this instead of the constructor so child views are inflated and bound before bind is
     * called.
     */
    public static NearbyStopItemView build(Context context) {
        NearbyStopItemView_ instance = new NearbyStopItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps a second onFinishInflate from inflating the layout again and duplicating
        // children.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.nearby_stop_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this view's notifier while constructing so the listener registers here, then
        // restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = TransportAppApplication_.getInstance();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        stopName = ((TextView) hasViews.findViewById(R.id.stopName));
        distance = ((TextView) hasViews.findViewById(R.id.distance));
        servicesLayout = ((LinearLayout) hasViews.findViewById(R.id.servicesLayout));
    }

}
