// Stand-in for Digits sign-in (com.digits.sdk.android), which no registry serves: sign-in is not rebuilt.
// A tap reports failure through the callback; only a caller holding getCallback() can report a success.
package com.digits.sdk.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class DigitsAuthButton extends Button {
    private AuthCallback callback;

    public DigitsAuthButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here a tap only reports failure, or does nothing when no callback is set,
                // whereas the real button opens phone sign-in.
                if (callback != null) callback.failure(new DigitsException("Digits sign-in is not available"));
            }
        });
    }

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    public AuthCallback getCallback() {
        return callback;
    }
}
