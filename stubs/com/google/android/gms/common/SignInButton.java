// Stand-in for Google sign-in's button (com.google.android.gms.common.SignInButton): Google sign-in
// can't run here. A plain button labelled "Sign in" that a layout can hold.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Google's SignInButton is a FrameLayout, not a Button.
 */
public class SignInButton extends Button {
    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in");
    }
}
