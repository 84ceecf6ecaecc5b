/*
 * Holds a list of HtmlSection objects for Gson to fill; the list stays null until it is set.
 */
package com.tortedor.emobility.model;

import java.util.List;

public class SectionContainer {
    private List<HtmlSection> sections;

    public SectionContainer() {

    }

    public List<HtmlSection> getSections() {
        return sections;
    }

    public void setSections(List<HtmlSection> sections) {
        this.sections = sections;
    }
}
