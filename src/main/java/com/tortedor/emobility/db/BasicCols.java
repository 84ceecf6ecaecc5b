/*
 * Column names shared by the JSON-backed tables' Cols classes.
 */
package com.tortedor.emobility.db;

public interface BasicCols {

    String JSON = "JSON";
    String SERVER_ID = "sID";
}
