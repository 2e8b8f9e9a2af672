/*
 * Groups of audio content (sounds, lullabies, stories, playlists), each tied to its string name,
 * with getType mapping a name back to its constant.
 */
package com.elritor.nightlight.types;

public enum TSoundGroup {
    NA(""),
    SOUNDS("sounds"),
    LULLABIES("lullabies"),
    STORIES("stories"),


    PLAYLIST("playlist");

    public String type;

    TSoundGroup(String type){
        this.type = type;
    }


    /**
     * Case-sensitive match; null, empty or unrecognised names all return NA rather than throwing.
     */
    public static TSoundGroup getType(String typeName){
        if(typeName != null && !typeName.isEmpty()) {
            if (SOUNDS.type.equals(typeName)) {
                return SOUNDS;
            } else if (LULLABIES.type.equals(typeName)) {
                return LULLABIES;
            } else if (STORIES.type.equals(typeName)) {
                return STORIES;
            } else if (PLAYLIST.type.equals(typeName)) {
                return PLAYLIST;
            }
        }

        return NA;
    }
}
