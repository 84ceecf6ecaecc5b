/*
 * Charge point states; Gson matches JSON text to these exact constant names.
 */
package com.tortedor.emobility.model;

public enum PointState {
    LOADING_POSSIBLE,
    OCCUPIED,
    RESERVED,
    LOADING_NOT_POSSIBLE,
    CURRENTLY_LOADING

}
