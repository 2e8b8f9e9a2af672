/*
 * Public-field record for one sound, holding file, name, description and artboard values plus two
 * int resource ids. It is Serializable and is ordered by position through compareTo.
 */
package com.elritor.nightlight.ws.entities;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ESound implements Comparable<ESound>, Serializable {

    public int id;

    public String file;

    public String audioFileExtension;

    public String predefined_name_res;

    public String url_name;

    public String description;

    public int position;

    public boolean owned;

    public String artboard_res;

    public String artboard_color;

    public int imageResId;

    public int soundRawId;

    public ESound() {
        // constructor
    }

    /**
     * The output leaves out artboard_res, artboard_color and imageResId.
     */
    @Override
    public String toString() {
        return "ESound{" +
               "id=" + id +
               ", file='" + file + '\'' +
               ", audioFileExtension='" + audioFileExtension + '\'' +
               ", position=" + position +
               ", owned=" + owned +
               ", url_name='" + url_name + '\'' +
               ", soundRawId=" + soundRawId +
               ", predefined_name_res='" + predefined_name_res + '\'' +
               ", description='" + description + '\'' +
               '}';
    }

    /**
     * Orders ascending by position only, so two sounds with equal positions compare as 0 even when
     * their ids differ. For example, positions 3 and 5 give -1, and 5 and 3 give 1. Explicit
     * comparisons avoid the int overflow that subtracting positions could cause.
     */
    @Override
    public int compareTo(ESound sound) {
        int result = 0;
        if (position > sound.position) {
            result = 1;
        } else if (position < sound.position) {
            result = -1;
        }
        return result;
    }

}
