/*
 * Looks up the start screen's login form views once from an inflated root and keeps them as public
 * final fields, so callers read them without repeating findViewById. The fields are set only in
 * the constructor, so the holder must be built after the layout is inflated. Field names differ
 * from the layout ids (login_sheet_email reads etEmail), and an id missing from the layout leaves
 * its field null.
 */
package com.tortedor.emobility.features.startscreen.vh;

import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortedor.emobility.R;

public class StartScreenFragmentViewHolder {
    public final TextInputEditText login_sheet_email;
    public final TextInputEditText login_sheet_password;
    public final TextView tvPasswordForgot;
    public final TextView later_login_button;
    public final Button login_button;
    public final TextView tvRegisterNowText;
    public final View register_view;
    public final View progressIndicator;
    public final View ivLoginFooter;

    public StartScreenFragmentViewHolder(View view) {
        login_sheet_email = view.findViewById(R.id.etEmail);
        login_sheet_password = view.findViewById(R.id.etPassword);
        tvPasswordForgot = view.findViewById(R.id.tvForgotPassword);
        later_login_button = view.findViewById(R.id.tvSignInLater);
        login_button = view.findViewById(R.id.btSignIn);
        tvRegisterNowText = view.findViewById(R.id.tvRegisterNow);
        register_view = view.findViewById(R.id.grRegister);
        progressIndicator = view.findViewById(R.id.pbLogin);
        ivLoginFooter = view.findViewById(R.id.ivLoginFooter);
    }
}
