/*
 * Supplies drawable resource ids for search list rows; the pin pair switches to the quick-charge
 * variant when its flag is true.
 */
package com.tortedor.emobility.features.map;

import com.tortedor.emobility.R;

class SearchIconsProvider {

    int getAddressIcon() {
        return R.drawable.ic_listview_address;
    }

    int getFavoriteIcon() {
        return R.drawable.ic_listview_favorite;
    }

    int getRecentIcon() {
        return R.drawable.ic_listview_recent;
    }

    int getLocationIcon() {
        return R.drawable.ic_listview_location;
    }

    int getPinIconBack(boolean hasQuickChargeIcon) {
        return hasQuickChargeIcon ? R.drawable.ic_pin_quickcharge_back : R.drawable.ic_listview_pin_back;
    }

    int getPinIconFront(boolean hasQuickChargeIcon) {
        return hasQuickChargeIcon ? R.drawable.ic_pin_quickcharge_front : R.drawable.ic_listview_pin_front;
    }

}
