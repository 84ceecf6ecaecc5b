/*
 * Identifies each drawer entry so clicks are dispatched by type.
 */
package com.tortedor.emobility.features.drawer;

enum ITEMS {
    FILTER,
    MORE,
    ACCOUNT,
    SETTINGS,
}
