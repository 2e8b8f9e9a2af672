/*
 * Gathers the lists the JSON API exchanges: featured entries, sound groups, sounds, lights,
 * playlists, favorite ids and user-defined playlists, with Jackson leaving null fields out of its
 * output. The getters treat a null field in two ways. The five List getters return a new empty
 * list without storing it, so anything added to that list is lost. getFavorites and
 * getUserDefinedPlaylists create, store and return an empty container, so later additions are
 * kept. The setters store the reference they are given.
 */
package com.elritor.nightlight.ws.entities;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

/**
 * Summary object for all the server data.
 * This class is used by JSON API communication.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ESounds {

    private List<EFeatured> featured;

    private List<ESoundGroup> groups;

    private List<ESound> sounds;

    private List<ELight> lights;

    private List<EPlaylist> playlists;

    private EFavorites favorites;

    private EPlaylists userDefinedPlaylists;

    @Override
    public String toString() {
        // favorites and userDefinedPlaylists are not included in this output.
        return "ESounds{" + "featured=" + featured + "groups=" + groups + ", sounds=" + sounds +
               ", playlists=" + playlists + ", lights=" + lights + '}';
    }

    public ESounds() {
        // constructor
    }

    /**
     * To add to a null playlists field, call setPlaylists first, because the fallback list
     * returned here is not kept.
     */
    public List<EPlaylist> getPlaylists() {
        return playlists == null ? new ArrayList<>() : playlists;
    }

    public void setPlaylists(List<EPlaylist> playlists) {
        this.playlists = playlists;
    }

    public List<EFeatured> getFeatured() {
        return featured == null ? new ArrayList<>() : featured;
    }

    public void setFeatured(List<EFeatured> featured) {
        this.featured = featured;
    }

    public List<ESound> getSounds() {
        return sounds == null ? new ArrayList<>() : sounds;
    }

    public List<ELight> getLights() {
        return lights == null ? new ArrayList<>() : lights;
    }

    public void setLights(List<ELight> lights) {
        this.lights = lights;
    }

    public void setSounds(List<ESound> sounds) {
        this.sounds = sounds;
    }

    public List<ESoundGroup> getGroups() {
        return groups == null ? new ArrayList<>() : groups;
    }

    public void setGroups(List<ESoundGroup> groups) {
        this.groups = groups;
    }

    public EFavorites getFavorites() {
        if (favorites == null) {
            favorites = new EFavorites();
        }
        return favorites;
    }

    public void setFavorites(EFavorites favorites) {
        this.favorites = favorites;
    }

    public EPlaylists getUserDefinedPlaylists() {
        if (userDefinedPlaylists == null) {
            userDefinedPlaylists = new EPlaylists();
        }
        return userDefinedPlaylists;
    }

    public void setUserDefinedPlaylists(EPlaylists userDefinedPlaylists) {
        this.userDefinedPlaylists = userDefinedPlaylists;
    }
}
