// Stand-in for ShowTipsView's ShowTipsView (net.frederico.showtipsview, not served here). A small
// overlay: a dark translucent backdrop over the activity's content, a frame around the target view,
// and the title, description and button below the target (above it when the target is in the
// lower half). The button removes the overlay and then calls gotItClicked().
package net.frederico.showtipsview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tip over the screen of an activity, made by ShowTipsBuilder.
 */
public class ShowTipsView extends FrameLayout {

    View target;
    String title;
    String description;
    String buttonText;
    Drawable buttonBackground;
    int delay;
    ShowTipsViewInterface callback;

    private final Rect targetRect = new Rect();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    ShowTipsView(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3 * density);
        framePaint.setColor(Color.WHITE);
        setBackgroundColor(0xCC000000);
        // Raised over the content's raised views too, such as buttons and the FAB.
        setElevation(24 * density);
        // Touches outside the button stay on the overlay.
        setClickable(true);
    }

    /**
     * Puts the tip over the activity's content once the delay has passed.
     */
    public void show(final Activity activity) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                attach((FrameLayout) activity.findViewById(android.R.id.content));
            }
        }, delay);
    }

    private void attach(final FrameLayout content) {
        // Where the target is, in the content's coordinates.
        int[] contentLocation = new int[2];
        int[] targetLocation = new int[2];
        content.getLocationInWindow(contentLocation);
        target.getLocationInWindow(targetLocation);
        int left = targetLocation[0] - contentLocation[0];
        int top = targetLocation[1] - contentLocation[1];
        targetRect.set(left, top, left + target.getWidth(), top + target.getHeight());

        Context context = getContext();
        int padding = (int) (16 * density);

        TextView tvTitle = new TextView(context);
        tvTitle.setText(title);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(20);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);

        TextView tvDescription = new TextView(context);
        tvDescription.setText(description);
        tvDescription.setTextColor(Color.WHITE);
        tvDescription.setTextSize(16);
        tvDescription.setVisibility(description == null ? GONE : VISIBLE);

        Button btGotIt = new Button(context);
        btGotIt.setText(buttonText);
        btGotIt.setTextColor(Color.WHITE);
        btGotIt.setBackground(buttonBackground);
        btGotIt.setPadding(padding, 0, padding, 0);
        btGotIt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView(ShowTipsView.this);
                callback.gotItClicked();
            }
        });

        LinearLayout llTip = new LinearLayout(context);
        llTip.setOrientation(LinearLayout.VERTICAL);
        llTip.setPadding(padding, padding, padding, padding);
        llTip.addView(tvTitle);
        llTip.addView(tvDescription);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = padding;
        llTip.addView(btGotIt, buttonParams);

        LayoutParams tipParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (targetRect.centerY() > content.getHeight() / 2) {
            tipParams.gravity = Gravity.BOTTOM;
            tipParams.bottomMargin = content.getHeight() - targetRect.top;
        } else {
            tipParams.gravity = Gravity.TOP;
            tipParams.topMargin = targetRect.bottom;
        }
        addView(llTip, tipParams);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The frame around the target is drawn over the backdrop and under the texts.
        float margin = 6 * density;
        RectF frame = new RectF(targetRect.left - margin, targetRect.top - margin,
                targetRect.right + margin, targetRect.bottom + margin);
        canvas.drawRoundRect(frame, 2 * margin, 2 * margin, framePaint);
        super.dispatchDraw(canvas);
    }
}
