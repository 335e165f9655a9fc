// Small stand-in for the KProgressHUD library widget: a dialog with a spinner and a label.
package com.kaopiz.kprogresshud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {

    /**
     * The library's Style also offers determinate pie, annular and bar styles; this stub defines
     * only the spinner.
     */
    public enum Style { SPIN_INDETERMINATE }

    private final Context context;
    private final Dialog dialog;
    private final ProgressBar progressBar;
    private final TextView labelText;

    private KProgressHUD(Context context) {
        this.context = context;
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        progressBar = new ProgressBar(context);
        labelText = new TextView(context);
        labelText.setPadding(padding, 0, 0, 0);
        labelText.setVisibility(View.GONE);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(progressBar);
        layout.addView(labelText);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        progressBar.setIndeterminate(style == Style.SPIN_INDETERMINATE);
        return this;
    }

    public KProgressHUD setLabel(String label) {
        labelText.setText(label);
        labelText.setVisibility(label == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public KProgressHUD setMaxProgress(int maxProgress) {
        progressBar.setMax(maxProgress);
        return this;
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void show() {
        if (!dialog.isShowing() && !isGone(true)) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing() && !isGone(false)) {
            dialog.dismiss();
        }
    }

    private boolean isGone(boolean orFinishing) {
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return activity.isDestroyed() || (orFinishing && activity.isFinishing());
    }
}
