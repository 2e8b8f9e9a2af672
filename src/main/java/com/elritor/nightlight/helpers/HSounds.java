/*
 * Holds the catalogue of sounds, groups, lights, recommended playlists and featured lists, plus
 * the user's favorites and own playlists. Initialization loads the catalogue JSON either from the
 * cached copy in app storage or from the bundled raw resource. setValues then sorts it and
 * resolves resource names into ids, and only afterwards are favorites and user playlists read from
 * user storage, because they are stored into the loaded object. Later calls read the shared values
 * object and need it to be set, and each change to favorites or user playlists is written back to
 * user storage.
 */
package com.elritor.nightlight.helpers;

import android.content.Context;
import android.content.res.Resources;

import com.elritor.nightlight.R;
import com.elritor.nightlight.types.TPlaylist;
import com.elritor.nightlight.types.TSoundGroup;
import com.elritor.nightlight.utils.UDebug;
import com.elritor.nightlight.utils.UGson;
import com.elritor.nightlight.utils.UString;
import com.elritor.nightlight.utils.persist.UPersistent;
import com.elritor.nightlight.ws.entities.EFavorites;
import com.elritor.nightlight.ws.entities.EFeatured;
import com.elritor.nightlight.ws.entities.ELight;
import com.elritor.nightlight.ws.entities.EPlaylist;
import com.elritor.nightlight.ws.entities.EPlaylists;
import com.elritor.nightlight.ws.entities.ESound;
import com.elritor.nightlight.ws.entities.ESoundGroup;
import com.elritor.nightlight.ws.entities.ESounds;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HSounds extends HJsonDataBase {

    protected ESounds values;
    private static HSounds mInstance;

    public static HSounds instance() {
        if (mInstance == null) {
            mInstance = new HSounds();
        }
        return mInstance;
    }

    HSounds() {
        // singleton constructor
    }

    public interface ISounds {
        void onInitializedSounds();
    }

    public void initializeAsync(Context context, ISounds listener) {

        // The cache is used only when the JSON is stored and its recorded version is at least 11;
        // a missing version reads as 0. For example, a stored version of 10 forces a reload from
        // the raw resource, which then records 11.
        int sounds_version_last_known = UPersistent.getApp().getInt("sounds_version_last_known", 0);
        boolean need_to_sync = !(UPersistent.getApp().contains("sounds_json") && 11 <= sounds_version_last_known);

        if (!need_to_sync) {
            UDebug.log("SOUND JSON FROM STORAGE");
            initializeFromSharedPref(context);
        } else {
            UDebug.log("SOUND JSON FROM RAW");
            InputStream inputStream = context.getResources().openRawResource(R.raw.sounds);
            ESounds sounds = null;
            try {
                sounds = UGson.jsonToObject(inputStream, ESounds.class);
                UPersistent.getApp().setString("sounds_json", UGson.objectToJson(sounds));
                UPersistent.getApp().setInt("sounds_version_last_known", 11);
            } catch (Exception e) {
                System.out.println("==== PARSE ERROR :: SOUNDS" + e.getMessage());
            }
            if (sounds != null) {
                setValues(context, sounds);
            }
        }
        // These run after setValues because they write into the loaded values and do nothing while
        // values is null.
        loadFavorites();
        loadUserDefinedPlaylists();

        // The listener is called even when no catalogue could be loaded.
        if (listener != null) {
            listener.onInitializedSounds();
        }

    }

    public void initializeFromSharedPref(Context context) {
        // Does nothing at all when no cached JSON exists.
        final boolean shared_pref_found = UPersistent.getApp().contains("sounds_json");
        if (shared_pref_found) {
            String local_sounds_json = UPersistent.getApp().getString("sounds_json");
            ESounds sounds = UGson.fromJson(local_sounds_json, ESounds.class);
            if (sounds != null) {
                setValues(context, sounds);
            }
            loadFavorites();
            loadUserDefinedPlaylists();
        }
    }

    @Override
    protected void sort() {
        // Sounds follow ESound's own ordering, while groups and lights are ordered by ascending
        // position.
        Collections.sort(values.getSounds(), new Comparator<ESound>() {
            @Override
            public int compare(ESound eSound, ESound t1) {
                return eSound.compareTo(t1);
            }
        });
        Collections.sort(values.getGroups(), new Comparator<ESoundGroup>() {
            @Override
            public int compare(ESoundGroup eSoundGroup, ESoundGroup t1) {
                return Integer.valueOf(eSoundGroup.position).compareTo(Integer.valueOf(t1.position));
            }
        });
        Collections.sort(values.getLights(), new Comparator<ELight>() {
            @Override
            public int compare(ELight eLight, ELight t1) {
                return Integer.valueOf(eLight.position).compareTo(Integer.valueOf(t1.position));
            }
        });
    }

    @Override
    protected void syncWithResources(Context context) {
        // With no sounds the whole resolution is skipped, including groups, playlists and lights.
        if (values.getSounds().isEmpty()) {
            return;
        }

        final Resources res = context.getResources();
        final String pkg = context.getPackageName();

        for (ESoundGroup group : values.getGroups()) {
            if (group != null && UString.stringsExist(group.predefined_name_res)) {
                // getIdentifier turns a resource name into its id, and yields 0 when no such
                // resource exists.
                group.group_name_res = res.getIdentifier(group.predefined_name_res, "string", pkg);
            }
        }
        for (EPlaylist playlist : values.getPlaylists()) {
            if (playlist != null && UString.stringsExist(playlist.predefined_name_res)) {
                playlist.playlist_name_res = res.getIdentifier(playlist.predefined_name_res, "string", pkg);
                playlist.playlist_image_res = res.getIdentifier(playlist.artboard_res, "drawable", pkg);
            }
        }

        for (ESound sound : values.getSounds()) {
            if (sound != null && UString.stringExists(sound.file)) {
                // image
                sound.imageResId = res.getIdentifier(sound.artboard_res, "drawable", pkg);
                // raw audio only for owned sounds
                if (sound.owned) {
                    // Only owned sounds get a raw audio id; the others keep their existing value.
                    sound.soundRawId = res.getIdentifier(sound.file, "raw", pkg);
                }
                // description from local resources when none was imported
                if (UString.stringExists(sound.predefined_name_res) && !UString.stringExists(sound.description)) {
                    sound.description = res.getString(res.getIdentifier(sound.predefined_name_res, "string", pkg));
                }

            }
        }

        for (ELight light : values.getLights()) {
            if (light != null && UString.stringExists(light.predefined_name_res)) {
                // Lights resolve both their animal image and their background as drawables.
                light.animalResId = res.getIdentifier(light.predefined_name_res, "drawable", pkg);
                light.bckgndResId = res.getIdentifier(light.background, "drawable", pkg);
            }
        }
    }

    /**
     * Replaces the whole catalogue object, so favorites and user playlists loaded earlier give way
     * to those inside the new object until they are reloaded.
     */
    public void setValues(Context context, ESounds sounds) {
        values = sounds;
        sort();
        syncWithResources(context);
    }

    public ESounds getValues() {
        return values;
    }

    /**
     * Linear scan; returns null when no sound has the id.
     */
    public ESound getSoundById(int id) {
        for (ESound sound : getValues().getSounds()) {
            if (sound.id == id) {
                return sound;
            }
        }
        return null;
    }

    public ESoundGroup getSoundGroupByPosition(int position) {
        for (ESoundGroup group : getValues().getGroups()) {
            if (group.position == position) {
                return group;
            }
        }
        return null;
    }

    /**
     * Joins name and extension with a dot and places the result into the download URL template;
     * for example, "rain" and "mp3" give "rain.mp3". Returns an empty string when
     * UString.stringsExist rejects either part.
     */
    public String getAbsoluteDownloadUrl(String url, String file_ext) {
        return UString.stringsExist(url, file_ext) ?
            String.format("http://api.sounds-cdn.example/s3proxy/index.php/babynightlight/sound/%1$s?bucket=media-store",
                url + "." + file_ext) :
            "";
    }

    public String getAbsoluteDownloadUrl(ESound sound) {
        return sound == null ? "" : getAbsoluteDownloadUrl(sound.url_name, sound.audioFileExtension);
    }

    /**
     * Keeps the order of the ids and any duplicates, skips ids with no matching sound, and returns
     * an empty list for null input.
     */
    public ArrayList<ESound> convertIdsToSounds(List<Integer> ids) {
        ArrayList<ESound> sounds = new ArrayList<>();
        if (ids != null) {
            for (Integer id : ids) {
                ESound sound = getSoundById(id);
                if (sound != null) {
                    sounds.add(sound);
                }
            }
        }
        return sounds;
    }

    public List<ESound> getFeaturedForLocale(String locale) {

        // A featured list from remote config takes priority, even if its item list is empty.
        HRemoteConfig.EFeaturedSection remoteFeatured = HRemoteConfig.instance().getFeatured();
        if (remoteFeatured != null) {
            return convertIdsToSounds(remoteFeatured.getItems());
        }

        EFeatured localeFeatured = null;
        if (locale != null && values != null) {
            for (EFeatured featured : values.getFeatured()) {
                if (featured.locale.equals(locale)) {
                    localeFeatured = featured;
                    break;
                }
            }
        }
        // With no locale, no catalogue or no exact locale match, the generic list is used.
        if (localeFeatured == null) {
            localeFeatured = getGenericFeatured();
        }
        return convertIdsToSounds(localeFeatured.getItems());
    }

    public List<ESound> getShuffledSounds() {
        List<Integer> ids = new ArrayList<>();
        // Ids from every group except playlist groups are pooled, so a sound listed in two groups
        // appears twice before the shuffle.
        for (ESoundGroup group : values.getGroups()) {
            if (group.getEnumType() != TSoundGroup.PLAYLIST) {
                ids.addAll(group.items);
            }
        }
        Collections.shuffle(ids);
        return convertIdsToSounds(ids);
    }

    public List<ESound> getFavoriteSounds() {
        return convertIdsToSounds(values.getFavorites());
    }

    public ArrayList<Integer> getRawFavorites() {
        return values.getFavorites();
    }

    /**
     * Copies the given ids into a fresh EFavorites before storing and persisting them.
     */
    public void setRawFavorites(ArrayList<Integer> list) {
        EFavorites favorites = new EFavorites();
        favorites.addAll(list);
        values.setFavorites(favorites);
        persistFavorites();
    }

    public List<ESoundGroup> getAllGroupsOfType(TSoundGroup type) {
        ArrayList<ESoundGroup> groups = new ArrayList<>();
        for (ESoundGroup group : values.getGroups()) {
            if (group.getEnumType() == type) {
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * Compares boxed ids with equals, so the int passed by favorite is boxed first.
     */
    public boolean isFavorite(Integer id) {
        return values.getFavorites().contains(id);
    }

    /**
     * Adds and persists only when the id is not already present, so this path never adds a
     * duplicate.
     */
    public void favorite(int id) {
        if (!isFavorite(id)) {
            values.getFavorites().add(id);
            persistFavorites();
        }
    }

    public void unfavorite(Integer id) {
        if (isFavorite(id)) {
            EFavorites favorites = values.getFavorites();
            int count = values.getFavorites().size();
            // Removal goes by index, so only the first matching entry is removed.
            for (int i =0; i < count; i++) {
                if (favorites.get(i).equals(id)) {
                    favorites.remove(i);
                    break;
                }
            }
            persistFavorites();
        }
    }


    /**
     * The id is taken as given without a uniqueness check; the analytics count is updated after
     * the add so that it includes the new playlist.
     */
    public EPlaylist createPlaylist(Integer id, String user_defined_name) {
        EPlaylist playlist = new EPlaylist();
        playlist.id = id;
        playlist.type = TPlaylist.USER_DEFINED.type;
        playlist.userDefinedName = user_defined_name;
        values.getUserDefinedPlaylists().add(playlist);
        persistUserDefinedPlaylists();
        HAnalytics.instance().setPropertyPlaylistsCount();
        return playlist;
    }

    public void deletePlaylist(int id) {
        for (EPlaylist pl : values.getUserDefinedPlaylists()) {
            if (pl.id == id) {
                // Removing from the list being iterated is followed at once by break, so the
                // iteration does not continue over the modified list.
                values.getUserDefinedPlaylists().remove(pl);
                persistUserDefinedPlaylists();
                HAnalytics.instance().setPropertyPlaylistsCount();
                break;
            }
        }
    }

    /**
     * Nothing happens when no user playlist has the id; when one is found, the list is persisted
     * even if the sound was already in it.
     */
    public void addToPlaylist(int playlistId, int soundId) {
        for (EPlaylist pl : values.getUserDefinedPlaylists()) {
            if (pl.id == playlistId) {
                ArrayList<Integer> items = pl.getItems();
                if (!items.contains(soundId)) {
                    items.add(soundId);
                }
                persistUserDefinedPlaylists();
                break;
            }
        }
    }

    public void removeFromPlaylist(int playlistId, int soundId) {
        for (EPlaylist pl : values.getUserDefinedPlaylists()) {
            if (pl.id == playlistId) {
                ArrayList<Integer> items = pl.getItems();
                if (items.contains(soundId)) {
                    // indexOf gives an int index; passing soundId directly would call remove(int)
                    // and remove by position instead of by value.
                    items.remove(items.indexOf(soundId));
                }
                persistUserDefinedPlaylists();
                break;
            }
        }
    }

    /**
     * Searches only user-defined playlists, not recommended ones.
     */
    public EPlaylist getPlaylistById(int id) {
        for (EPlaylist pl : values.getUserDefinedPlaylists()) {
            if (pl.id == id) {
                return pl;
            }
        }
        return null;
    }

    public List<EPlaylist> getRecommendedPlaylists() {
        return values.getPlaylists();
    }

    public List<EPlaylist> getUserDefinedPlaylists() {
        return values.getUserDefinedPlaylists();
    }

    /**
     * Replaces the user playlists in memory and in user storage without updating the analytics
     * count.
     */
    public void setRawPlaylists(EPlaylists list) {
        values.setUserDefinedPlaylists(list);
        persistUserDefinedPlaylists();
    }

    public List<ELight> getLights() {
        return values.getLights();
    }
    public int getLightsCount() {
        return values.getLights().size();
    }

    private void loadFavorites() {
        // An empty default means no stored favorites, which leaves the catalogue's own list in
        // place.
        String favorites_json = UPersistent.getUser().getString("favorites", "");
        if (!favorites_json.isEmpty()) {
            EFavorites favorites = UGson.fromJson(favorites_json, EFavorites.class);
            if (favorites != null && values != null) {
                values.setFavorites(favorites);
            }
        }
    }

    /**
     * Serialization or storage errors are printed and swallowed, so the in-memory change stays
     * even when saving fails.
     */
    private void persistFavorites() {
        if (values != null) {
            try {
                UPersistent.getUser().setString("favorites", UGson.objectToJson(values.getFavorites()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadUserDefinedPlaylists() {
        String playlists_json = UPersistent.getUser().getString("user_gen_playlists", "");
        if (!playlists_json.isEmpty()) {
            EPlaylists list = UGson.fromJson(playlists_json, EPlaylists.class);
            if (list != null && values != null) {
                values.setUserDefinedPlaylists(list);
            }
        }
    }

    private void persistUserDefinedPlaylists() {
        if (values != null) {
            try {
                UPersistent.getUser().setString("user_gen_playlists", UGson.objectToJson(values.getUserDefinedPlaylists()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prefers the entry whose locale is "all", then the first entry, then a new empty EFeatured
     * when the list is empty.
     */
    private EFeatured getGenericFeatured() {
        List<EFeatured> all = values.getFeatured();
        for (EFeatured fe : all) {
            if (fe.locale.equals("all")) {
                return fe;
            }
        }
        return all.size() == 0 ? new EFeatured() : all.get(0);
    }

}
