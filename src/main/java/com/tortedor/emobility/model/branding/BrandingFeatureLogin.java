/*
 * Login feature settings: a background image, switches for the forgot-password link, register link
 * and welcome message, and a login mode string tested by three predicates.
 */
package com.tortedor.emobility.model.branding;

public class BrandingFeatureLogin {

    private String backgroundImage;
    private String loginMode;
    private boolean showForgotPasswordLink;
    private boolean showRegisterLink;
    private boolean showWelcomeMessage;

    private static final String LOGIN_MODE_ANONYMOUS = "anonymous";
    private static final String LOGIN_MODE_LOGIN_OPTIONAL = "loginOptional";
    private static final String LOGIN_MODE_LOGIN_MANDATORY = "login";

    public String getBackgroundImage() {
        return backgroundImage;
    }

    /**
     * Each predicate is an exact match, so at most one is true: "loginOptional" makes only
     * isLoginModeOptional true, and an unrecognized mode makes all three false. loginMode must be
     * non-null, since equals is called on it.
     */
    public boolean isLoginModeAnonymous() {
        return loginMode.equals(LOGIN_MODE_ANONYMOUS);
    }

    public boolean isLoginModeMandatory() {
        return loginMode.equals(LOGIN_MODE_LOGIN_MANDATORY);
    }

    public boolean isLoginModeOptional() {
        return loginMode.equals(LOGIN_MODE_LOGIN_OPTIONAL);
    }

    public boolean showForgotPasswordLink() {
        return showForgotPasswordLink;
    }

    public boolean showRegisterLink() {
        return showRegisterLink;
    }

    public boolean showWelcomeMessage() {
        return showWelcomeMessage;
    }
}
