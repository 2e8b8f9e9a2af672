/*
 * Public-field record for one light entry; Jackson leaves the null string fields out of its
 * output.
 */
package com.elritor.nightlight.ws.entities;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ELight {

    public int id;

    public String background;

    public String predefined_name_res;

    public int position;

    public boolean owned;

    // transient

    public transient int bckgndResId;

    public transient int animalResId;

}
