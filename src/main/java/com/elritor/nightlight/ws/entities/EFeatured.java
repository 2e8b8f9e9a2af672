/*
 * Pairs a locale with a list of integer ids; each getter returns an empty value instead of null,
 * while the public fields themselves can still be null.
 */
package com.elritor.nightlight.ws.entities;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;

/**
 * @see com.elritor.nightlight.ws.entities.ESounds
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EFeatured {

    public String locale;

    public ArrayList<Integer> items;

    public String getLocale() {
        return locale == null ? "" : locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * The fallback list is created anew on each call and never stored, so adding to it leaves
     * items null.
     */
    public ArrayList<Integer> getItems() {
        return items == null ? new ArrayList<>() : items;
    }

    public void setItems(ArrayList<Integer> items) {
        this.items = items;
    }

}
