package com.library.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.library.R;

/**
 * The class is used to display progressed dialog with loader message.
 *
 */

public class CustomProgressDialog extends Dialog {
    /**
     * mLoaderMsg is read only in onCreate, so setting it after the dialog is first shown does not
     * change the displayed text.
     */
    private String mLoaderMsg;
    private boolean isCancelBroadcasters = false;
    private ProgressDialogClickListener progressDialogClickListener;

    /**
     * Instantiates a new Custom progress dialog.
     *
     * @param context the context of the activity or window displaying the dialog
     */
    public CustomProgressDialog(Context context) {
        // With this constructor the cancel button stays hidden and there is no listener unless one
        // is set.
        super(context);
    }

    /**
     * Instantiates a new Custom progress dialog.
     *
     * @param context                     the context of the activity or window displaying the dialog
     * @param mLoaderMsg                  the message which is displayed to loader
     * @param progressDialogClickListener listener for the cancel button click
     * @param isCancelBroadcasters        whether the cancel button is shown
     */
    public CustomProgressDialog(Context context, String mLoaderMsg, ProgressDialogClickListener progressDialogClickListener,
                                boolean isCancelBroadcasters) {
        super(context);
        this.mLoaderMsg = mLoaderMsg;
        this.progressDialogClickListener = progressDialogClickListener;
        this.isCancelBroadcasters = isCancelBroadcasters;
    }

    /**
     * Sets message to loader.
     *
     * @param mLoaderMsg to be displayed when loader is visible
     */
    public void setCustomDialogMsg(String mLoaderMsg) {
        this.mLoaderMsg = mLoaderMsg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // The no-title feature must be requested before setContentView, or the platform
            // throws.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        if (window != null) {
            // A transparent background keeps the default dialog frame from showing around the
            // layout.
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        setContentView(R.layout.view_progress_dialog);
        // Full width, with height fitted to the content.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Neither back nor an outside touch closes the dialog, so the caller must dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        GifView view = findViewById(R.id.gif_loader);
        CustomTextView tvCancleBroadcast = findViewById(R.id.tv_cancle_broadcast);
        CustomTextView tvMessage = findViewById(R.id.tv_loader_msg);
        view.setImageResource(R.drawable.dosl_loader);

        // A null or empty message keeps the layout's own text.
        if (!TextUtils.isEmpty(mLoaderMsg)) {
            tvMessage.setText(mLoaderMsg);
        }
        if (!isCancelBroadcasters) {
            // The 40 here is raw pixels. It adds bottom space in place of the hidden cancel
            // button.
            tvMessage.setPadding(0, 0, 0, 40);
        }
        tvCancleBroadcast.setVisibility(isCancelBroadcasters ? View.VISIBLE : View.GONE);
        // The listener is read at click time, so one set after showing still works. A click does
        // not dismiss the dialog itself.
        tvCancleBroadcast.setOnClickListener(v -> {
            if (progressDialogClickListener == null) {
                return;
            }
            progressDialogClickListener.clickOnCancelEvent();
        });
    }

    /**
     * Listener for handle progress dialog click.
     *
     * @param progressDialogClickListener the progress dialog click listener
     */
    public void setProgressDialogClickListener(ProgressDialogClickListener progressDialogClickListener) {
        this.progressDialogClickListener = progressDialogClickListener;
    }

    /**
     * Click listener for handle loader cancel btn click.
     */
    public interface ProgressDialogClickListener {
        void clickOnCancelEvent();
    }
}
