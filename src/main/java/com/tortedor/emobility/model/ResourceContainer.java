/*
 * Generic holder of one server envelope for resources of type T. It is created empty, given its
 * type, ETag and resource list through setters, and read back through getters; toString prints all
 * three.
 */
package com.tortedor.emobility.model;

import java.util.List;

/**
 * One server envelope: the resource type, its optional ETag and the resources it holds. Built by
 * ResourceDeserializer.
 */
public class ResourceContainer<T extends Resource> {

    private ResourceType type;
    /**
     * Null when the envelope carries no ETag.
     */
    private String eTag;
    private List<T> resources;

    public ResourceContainer() {
    }

    public ResourceType getType() {
        return type;
    }

    public void setType(ResourceType type) {
        this.type = type;
    }

    /**
     * The accessor names geteTag and seteTag keep the field's lower-case e.
     */
    public String geteTag() {
        return eTag;
    }

    public void seteTag(String eTag) {
        this.eTag = eTag;
    }

    public List<T> getResources() {
        return resources;
    }

    public void setResources(List<T> resources) {
        this.resources = resources;
    }

    @Override
    public String toString() {
        return "ResourceContainer{" +
                "type=" + type +
                ", eTag='" + eTag + '\'' +
                ", resources=" + resources +
                '}';
    }
}
