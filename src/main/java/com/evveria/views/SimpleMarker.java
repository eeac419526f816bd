/*
 * Builds a map-marker style callout in code: a light grey rounded bubble holding a subtitle and a
 * title side by side, with a small triangular nub of the same colour drawn underneath and a
 * fixed-height spacer below that. The constructor assembles the whole view tree once and keeps the
 * two text views in fields, so the setters only change text or size afterwards. transitionIn plays
 * a grow-and-fade entrance that is anchored at the bottom centre, where the nub's tip sits.
 */
package com.evveria.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.belnevo.helpers.LatoFont;

public class SimpleMarker extends RelativeLayout {

    /**
     * Converts a density-independent value to pixels for the current display and truncates it to
     * an int, for example 10 at density 2.0 gives 20 and 5 at density 1.5 gives 7.
     */
    private static int getDIP(Context context, int pixels) {
        int dip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, context.getResources()
                .getDisplayMetrics());
        return dip;
    }

    /**
     * Kept as fields so the setters can reach views created deep inside the bubble.
     */
    private TextView subtitle, title;

    public SimpleMarker(Context context) {
        super(context);

        // define layout

        LinearLayout bubble = new LinearLayout(context);
        GradientDrawable grad = new GradientDrawable();
        grad.setColor(0xfff2f2f2);
        grad.setCornerRadius(getDIP(context, 2));
        bubble.setBackgroundDrawable(grad);

        // The bubble needs an id because the nub is placed BELOW it by id.
        bubble.setId(R.id.bubbleid);
        final int pad = getDIP(context, 10);
        bubble.setPadding(pad, pad, pad, pad);
        RelativeLayout.LayoutParams paramBubble = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(bubble, paramBubble);
        Nub nub = new Nub(context);
        nub.setId(R.id.bubbleid3);
        RelativeLayout.LayoutParams paramNub = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramNub.addRule(RelativeLayout.BELOW, bubble.getId());
        // Centres the nub horizontally under the bubble, so its tip points from the middle of the
        // callout.
        paramNub.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(nub, paramNub);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        // The bubble is a LinearLayout left at its default horizontal orientation, so this text
        // column, the title and the empty layout after it sit in one row.
        bubble.addView(texts, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        subtitle = new TextView(context);
        subtitle.setTextColor(0xff000000);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        subtitle.setTypeface(Typeface.createFromAsset(context.getAssets(), LatoFont.getLatoBold()));
        texts.addView(subtitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LayoutParams titleLayout = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        titleLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        title = new TextView(getContext());
        title.setId(R.id.bubbleid5);
        title.setTextColor(getResources().getColor(R.color.blackGray));
        // The max width is in raw pixels, not converted with getDIP, so the title wraps at a
        // different physical width on each screen density.
        title.setMaxWidth(350);
        title.setMaxLines(2);
        title.setTextSize(10);
        title.setMaxLines(2);
        bubble.addView(title, titleLayout);

        RelativeLayout newlayout = new RelativeLayout(context);
        LayoutParams l = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        bubble.addView(newlayout,l);

        // empty spacer below the nub
        TextView spacer = new TextView(context);
        spacer.setText("");
        // Height 24 is in raw pixels; with BELOW on the nub, this adds empty space under the nub's
        // tip.
        LayoutParams nubParam = new LayoutParams(LayoutParams.WRAP_CONTENT, 24);

        nubParam.addRule(RelativeLayout.BELOW, nub.getId());
        addView(spacer,nubParam);


    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setSubtitle(CharSequence text) {
        subtitle.setText(text);
    }

    /**
     * The int overload resizes the subtitle, while the float overload further down resizes the
     * title.
     */
    public void setTextSize(int dip) {
        subtitle.setTextSize(dip);
    }

    public void transitionIn() {
        // Scales from 0 to 1 around the horizontal centre (0.5) and the bottom edge (1.0 of the
        // view's height), so the marker grows upward out of its tip.
        ScaleAnimation scale = new ScaleAnimation(0f, 1, 0f, 1, Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, 1);
        scale.setInterpolator(new OvershootInterpolator(1.2f));
        scale.setDuration(250);

        AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
        alpha.setDuration(200);

        // Passing false lets each child animation keep its own interpolator, so only the scale
        // overshoots while the 200 ms fade runs linearly inside the 250 ms scale.
        AnimationSet anim = new AnimationSet(false);
        anim.addAnimation(scale);
        anim.addAnimation(alpha);
        startAnimation(anim);
    }

    public void setTextSize(float size) {
        title.setTextSize(size);
    }

    /**
     * Downward-pointing triangle drawn in the bubble's fill colour, so it reads as one shape with
     * the bubble above it.
     */
    private static class Nub extends View {
        private Paint paint;
        private Path path;

        public Nub(Context context) {
            super(context);
            paint = new Paint();
            path = new Path();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xfff2f2f2);
            paint.setAntiAlias(true);

            // The path starts at the origin, runs right 10 dp, then down to the point 5 dp across
            // and 10 dp down, and close() returns to the origin.
            path.lineTo(getDIP(context, 10), 0);
            path.lineTo(getDIP(context, 5), getDIP(context, 10));
            path.close();

        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Reports a fixed 10 by 10 dp size whatever the parent offers, which matches the
            // triangle's bounds exactly.
            super.setMeasuredDimension(getDIP(getContext(), 10), getDIP(getContext(), 10));
        }

        @Override
        public void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
            super.onDraw(canvas);
        }

    }

}
