/*
 * Holds an e-mail and password pair. The two-argument constructor sets both values, the empty one
 * leaves them null, and there are no setters afterwards.
 */
package com.tortedor.emobility.model.branding;

/**
 * Credentials of a backend's anonymous user.
 */
public class BrandingBackendUser {

    private String email;
    private String password;

    public BrandingBackendUser() {
    }

    public BrandingBackendUser(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
