/*
 * Creates the shared ProgressBar in AndroidLauncher.progressBar and the wrap-content layoutParams
 * whose margins showProgressSpinner sets. It must run before the spinner is shown or hidden, since
 * both methods use these fields.
 */
package com.taltavik.newgameproject.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

public class ProgressSpiner {

    public static RelativeLayout.LayoutParams layoutParams;

    public static void createSpinner(RelativeLayout layout, Context context) {
        AndroidLauncher.progressBar = new ProgressBar(context);
        // The cyan filter applies to the default drawable, which is replaced on the last line.
        AndroidLauncher.progressBar.getIndeterminateDrawable().setColorFilter(Color.CYAN, PorterDuff.Mode.MULTIPLY);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        CircularProgressDrawable.Builder builder = new CircularProgressDrawable.Builder(context);
        builder.sweepSpeed(1f);
        builder.strokeWidth(12f);
        // Replaces the default indeterminate drawable with the circular one configured above.
        AndroidLauncher.progressBar.setIndeterminateDrawable(builder.build());
    }
}
