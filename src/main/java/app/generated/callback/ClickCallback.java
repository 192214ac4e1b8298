package app.generated.callback;

import android.view.View;

/**
 * Click listener that the binding build generates: a click on the view is handed to the binding
 * with the source id of the view's callback.
 */
public final class ClickCallback implements View.OnClickListener {
    final ClickCallbackHandler mListener;
    final int mSourceId;

    public ClickCallback(ClickCallbackHandler listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(View callbackArg_0) {
        mListener.onClick(mSourceId, callbackArg_0);
    }

    public interface ClickCallbackHandler {
        void onClick(int sourceId, View callbackArg_0);
    }
}
