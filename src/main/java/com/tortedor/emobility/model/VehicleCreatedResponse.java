/*
 * Empty type; Gson can read any JSON object into it, ignoring every key.
 */
package com.tortedor.emobility.model;

public class VehicleCreatedResponse {
}
