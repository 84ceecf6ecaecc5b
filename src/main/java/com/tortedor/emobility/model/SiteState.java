/*
 * Site states; Gson matches JSON text to these exact constant names.
 */
package com.tortedor.emobility.model;

public enum SiteState {
    LOADING_POSSIBLE,
    CLOSED,
    LOADING_NOT_POSSIBLE,
    CURRENTLY_LOADING

}
