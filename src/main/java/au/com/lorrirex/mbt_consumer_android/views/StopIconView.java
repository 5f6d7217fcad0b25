/*
 * Custom view that draws one stop marker on a route line: a circle, with a bar above it for middle
 * and last stops and a bar below for first and middle stops, so stacked rows join into a
 * continuous line. All geometry comes from dimension resources. Callers set the public stopLevel,
 * colour and solid fields before it draws.
 */
package au.com.lorrirex.mbt_consumer_android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import au.com.lorrirex.mbt_consumer_android.R;

public class StopIconView extends View {

    /**
     * Created once per view and reused on every draw; paintRect serves both the top bar and the
     * tail bar.
     */
    Paint paintRect = new Paint();
    Paint paintCircle = new Paint();

    /**
     * Compared case-insensitively and must be non-null when drawn; any value other than first,
     * middle or last draws only the circle.
     */
    public String stopLevel;
    public int colour;
    public int padding;
    public boolean solid;

    public StopIconView(Context context) {
        super(context);
    }

    public StopIconView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public StopIconView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // "first" gets no top bar and "last" no tail, so the line starts and ends at the end
        // stops' circles.
        if(stopLevel.equalsIgnoreCase("middle") || stopLevel.equalsIgnoreCase("last")) {
            // Top rectangle
            float rectX = getResources().getDimension(R.dimen.stop_top_rect_left);
            float rectY = getResources().getDimension(R.dimen.stop_top_rect_top);
            float rectX2 = getResources().getDimension(R.dimen.stop_top_rect_right);
            float rectY2 = getResources().getDimension(R.dimen.stop_top_rect_bottom);

            paintRect.setStyle(Paint.Style.FILL);
            paintRect.setColor(colour);

            canvas.drawRect(rectX, rectY, rectX2, rectY2, paintRect);
        }

        // Stop circle
        float circleRadiusStroke = getResources().getDimension(R.dimen.stop_circle_radius);
        float circleX = getResources().getDimension(R.dimen.stop_circle_x);
        float circleY = getResources().getDimension(R.dimen.stop_circle_y);

        paintCircle.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Solid fills the circle; otherwise only its outline is drawn.
        paintCircle.setStyle(solid ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        // The same dimension is both radius and stroke width, and the stroke is centred on the
        // radius: with 8 px, the outline spans 4 to 12 px from the centre.
        paintCircle.setStrokeWidth(circleRadiusStroke);
        paintCircle.setColor(colour);

        canvas.drawCircle(circleX, circleY, circleRadiusStroke, paintCircle);

        if(stopLevel.equalsIgnoreCase("first") || stopLevel.equalsIgnoreCase("middle")) {
            // Tail rectangle
            float stopTailX = getResources().getDimension(R.dimen.stop_tail_rect_left);
            float stopTailY = getResources().getDimension(R.dimen.stop_tail_rect_top);
            float stopTailX2 = getResources().getDimension(R.dimen.stop_tail_rect_right);
            float stopTailY2 = getResources().getDimension(R.dimen.stop_tail_rect_bottom);

            paintRect.setStyle(Paint.Style.FILL);
            paintRect.setColor(colour);

            canvas.drawRect(stopTailX, stopTailY, stopTailX2, stopTailY2, paintRect);
        }
    }
}
