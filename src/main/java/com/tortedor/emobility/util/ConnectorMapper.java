package com.tortedor.emobility.util;

import android.content.Context;
import android.support.annotation.DrawableRes;

import com.tortedor.emobility.R;
import com.tortedor.emobility.model.ConnectorType;

import java.util.Locale;

/**
 * Icon and label of a connector type, chosen by the server's type name ("Type2", "CCS",
 * "CHAdeMO"). Other types keep their raw name with a generic icon; a missing type reads as
 * unknown.
 */
public class ConnectorMapper {

    private ConnectorMapper() {
    }

    @DrawableRes
    public static int getIconForConnector(ConnectorType connectorType) {
        switch (key(connectorType)) {
            case "TYPE2":
                return R.drawable.ic_plug_type2;
            case "CCS":
                return R.drawable.ic_plug_ccs;
            case "CHADEMO":
                return R.drawable.ic_plug_chademo;
            default:
                return R.drawable.ic_plug_generic;
        }
    }

    public static String getStringForConnector(Context context, ConnectorType connectorType) {
        switch (key(connectorType)) {
            case "TYPE2":
                return context.getString(R.string.connector_type2);
            case "CCS":
                return context.getString(R.string.connector_ccs);
            case "CHADEMO":
                return context.getString(R.string.connector_chademo);
            case "":
                return context.getString(R.string.connector_unknown);
            default:
                return connectorType.getRawName();
        }
    }

    /**
     * The raw name in upper case without blanks, dashes or underscores; "" for a missing type.
     */
    private static String key(ConnectorType connectorType) {
        if (connectorType == null || connectorType.getRawName() == null) {
            return "";
        }
        return connectorType.getRawName().replaceAll("[\\s_-]", "").toUpperCase(Locale.ROOT);
    }
}
