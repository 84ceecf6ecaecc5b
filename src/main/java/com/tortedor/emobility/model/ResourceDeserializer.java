/*
 * Turns a JSON envelope with resource, ETag and data keys into a ResourceContainer whose resources
 * are a typed list. ResourceType.fromJsonName maps the resource name to a ResourceType, and that
 * type picks the Java list type Gson uses to read data. The stored Gson instance parses the
 * elements, so it must be set, by the constructor or by setGson, before deserialize runs.
 */
package com.tortedor.emobility.model;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ResourceDeserializer implements JsonDeserializer<ResourceContainer> {

    private Gson gson;

    public ResourceDeserializer(Gson gson) {
        this.gson = gson;
    }

    /**
     * Leaves gson null, so setGson must be called before any deserialize, or reading data throws a
     * NullPointerException.
     */
    public ResourceDeserializer() {

    }

    @Override
    public ResourceContainer deserialize(final JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {


        final ResourceContainer result = new ResourceContainer();
        // Throws if the JSON is not an object, because getAsJsonObject accepts only objects.
        JsonObject object = json.getAsJsonObject();
        // A missing "resource" key or an unknown resource name gives null rather than an empty
        // container, so callers must check for null.
        if (object.get("resource") == null) {
            return null;
        }else {
            ResourceType type = ResourceType.fromJsonName(object.get("resource").getAsString());
            if (type == null) {
                return null;
            }
            result.setType(type);

        }
        // ETag is copied only when the key is present and not JSON null; otherwise the container's
        // tag stays unset.
        if (object.get("ETag") != null && !object.get("ETag").isJsonNull()) {
            result.seteTag(object.get("ETag").getAsString());
        }

        JsonElement elementData = object.get("data");
        Type dataType = null;
        // Each of the twelve resource types maps to its element class. A TypeToken subclass keeps
        // the generic list type at runtime, which a plain ArrayList.class would lose. USER_DATA
        // alone is read as one object rather than a list.
        switch (result.getType()) {
            case VENDOR:
                dataType = new TypeToken<ArrayList<Vendor>>(){}.getType();
                break;
            case SITE:
                dataType = new TypeToken<ArrayList<Site>>(){}.getType();
                break;
            case CHARGE_BOX:
                dataType = new TypeToken<ArrayList<ChargeBox>>(){}.getType();
                break;
            case CHARGE_POINT:
                dataType = new TypeToken<ArrayList<ChargePoint>>(){}.getType();
                break;
            case CONNECTOR_TYPES:
                dataType = new TypeToken<ArrayList<ConnectorType>>(){}.getType();
                break;
            case COUNTRY:
                dataType = new TypeToken<ArrayList<Country>>(){}.getType();
                break;
            case TIME_PROFILES:
                dataType = new TypeToken<ArrayList<TimeProfile>>(){}.getType();
                break;
            case USER_CONTRACT:
                dataType = new TypeToken<ArrayList<UserContract>>(){}.getType();
                break;
            case USER_DATA:
                dataType = new TypeToken<UserData>(){}.getType();
                break;
            case VEHICLE:
                dataType = new TypeToken<ArrayList<VehicleData>>(){}.getType();
                break;
            case USER_VEHICLE:
                dataType = new TypeToken<ArrayList<UserVehicle>>(){}.getType();
                break;
            case USER_CHARGE:
                dataType = new TypeToken<ArrayList<UserCharge>>(){}.getType();
                break;

        }

        Object data = null;
        if (dataType != null) {
            // For an envelope with resource "site" and a data array of two objects, this yields an
            // ArrayList of two Site objects.
            data =  gson.fromJson(elementData, dataType);
            // Single objects such as USER_DATA are wrapped so the container always holds a list;
            // without data the container holds none.
            if (data != null && !(data instanceof List)) {
                data = Collections.singletonList(data);
            }
            result.setResources((List)data);

        }
        return result;
    }

    public void setGson(Gson gson) {
        this.gson = gson;
    }
}
