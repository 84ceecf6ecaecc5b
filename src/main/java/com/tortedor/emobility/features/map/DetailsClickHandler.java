package com.tortedor.emobility.features.map;

/**
 * Responsible for handling the details button click
 */
public interface DetailsClickHandler {

    /**
     * Called with no arguments; the handler must know itself which details to show.
     */
    public void handleClick();
}
