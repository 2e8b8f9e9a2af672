/*
 * Describes a playlist that is either of the RECOMMENDED type, named through an int string
 * resource, or USER_DEFINED, named by userDefinedName. getEnumType maps the raw type string
 * through TPlaylist.getType on every call, and getName chooses its name source from that result.
 */
package com.elritor.nightlight.ws.entities;

import android.content.Context;

import com.elritor.nightlight.types.TPlaylist;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.ArrayList;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class EPlaylist implements Serializable {

    public int id;

    // recommended

    public String predefined_name_res;

    public String artboard_res;

    public int playlist_name_res;

    public int playlist_image_res;

    // user custom

    public String userDefinedName;

    // common

    public String type;

    public ArrayList<Integer> items;

    public int position;

    public EPlaylist() {
        // ctor
    }

    public TPlaylist getEnumType() {
        return TPlaylist.getType(type);
    }

    public String getName(Context appContext) {
        String tmpName = "";
        // Only these two cases set a name; any other TPlaylist value returns the empty string, and
        // USER_DEFINED returns null when userDefinedName is unset.
        switch (getEnumType()) {
            case RECOMMENDED:
                tmpName = appContext.getResources().getString(playlist_name_res);
                break;
            case USER_DEFINED:
                tmpName = userDefinedName;
                break;
        }
        return tmpName;
    }

    /**
     * Get all Ids of sounds that consists the playlist
     *
     * @return ArrayList<Integer>
     */
    public ArrayList<Integer> getItems() {
        // Unlike the list getters in ESounds, the empty list is stored here, so callers can add
        // items to the returned list.
        if(items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

}
