/*
 * Row pairing a stop name with a StopIconView. bindStop copies the level, colour and solid flag
 * into the icon's public fields, which its onDraw reads, so they must be set before the icon first
 * draws.
 */
package au.com.lorrirex.mbt_consumer_android.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.lorrirex.mbt_consumer_android.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.stop_item_view)
public class StopItemView extends LinearLayout {

    @ViewById
    TextView stopName;
    @ViewById
    StopIconView iconView;

    public StopItemView(Context context) {
        super(context);
    }

    public void bindStop(String name, String stopLevel, int stopColour, boolean solid) {
        stopName.setText(name);
        iconView.stopLevel = stopLevel;
        iconView.colour = stopColour;
        iconView.setVisibility(VISIBLE);
        iconView.solid = solid;
    }
}
