/*
 * Public-field record for a group of sounds, with items holding integer ids and type as a raw
 * string that getEnumType maps through TSoundGroup.getType on each call.
 */
package com.elritor.nightlight.ws.entities;

import com.elritor.nightlight.types.TSoundGroup;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ESoundGroup {

    public int id;

    public String predefined_name_res;

    public int position;

    public String type;

    public int group_name_res;

    public ArrayList<Integer> items;

    public ESoundGroup() {
        // constructor
    }

    public TSoundGroup getEnumType() {
        return TSoundGroup.getType(type);
    }

    /**
     * The raw type string is not included in this output.
     */
    @Override
    public String toString() {
        return "ESoundGroup{" +
               "id=" + id +
               ", predefined_name_res='" + predefined_name_res + '\'' +
               ", position=" + position +
               ", group_name_res=" + group_name_res +
               ", items=" + items +
               '}';
    }

}
