/*
 * Shows a progress bar and a text label inside a LinearLayout inflated from the infohud layout,
 * and draws a white border around the view's edge. Callers set the bar's maximum and progress and
 * the label's text through setters that pass straight to the inflated child views.
 */
package com.dranoza;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvitec.solvitec.R;

public class HUDView extends LinearLayout {

    private ProgressBar progressBar;
    private TextView label;

    /**
     * Inflates no layout, so progressBar and label stay null and the setters only work on views
     * built with the attribute constructor.
     */
    public HUDView(Context context) {
        super(context);
    }

    public HUDView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.infohud, this);

        progressBar = (ProgressBar) this.findViewById(R.id.hud_progress);
        label = (TextView) this.findViewById(R.id.hud_label);
    }

    public void setHudProgress(int progress) {
        this.progressBar.setProgress(progress);
    }

    public void setLabelText(String text) {
        this.label.setText(text);
    }

    public void setHudMax(int max) {
        this.progressBar.setMax(max);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each edge stops at width minus one or height minus one, the last pixel inside the view;
        // for a 200 by 50 view the right edge runs along x 199.
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setStrokeWidth(3);

        // Top
        canvas.drawLine(0, 0, getWidth() - 1, 0, p);

        // Left
        canvas.drawLine(0, 0, 0, getHeight() - 1, p);

        // Right
        canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, p);

        // Bottom
        canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, p);
    }

}
