package com.elritor.nightlight.ws.interfaces;

import com.elritor.nightlight.ws.entities.favorites.RFavorites;
import com.elritor.nightlight.ws.entities.forceupdate.RForceUpdate;
import com.elritor.nightlight.ws.entities.forgotpass.RForgotPassword;
import com.elritor.nightlight.ws.entities.login.RLogin;
import com.elritor.nightlight.ws.entities.playlists.RAllPlaylists;
import com.elritor.nightlight.ws.entities.playlists.RDeletePlaylist;
import com.elritor.nightlight.ws.entities.playlists.RPlaylist;
import com.elritor.nightlight.ws.entities.register.RRegister;
import com.elritor.nightlight.ws.entities.resetpassword.RResetPassword;
import com.elritor.nightlight.ws.entities.subscription.RSubscription;
import com.elritor.nightlight.ws.entities.updateuser.RUpdateUser;

import java.util.ArrayList;

/**
 * Every call reports back through a ResponseListenerString typed to that endpoint's response
 * class.
 */
public interface WsInterface {

  //region Login, Register etc methods

  // region REGISTER

  /**
   * Registration endpoint.
   */
  void register(ResponseListenerString<RRegister> responseL, final String email,
      final String password, final String deviceId, final boolean newsletter,
      final boolean btnFree);
  // endregion REGISTER

  // region LOGIN

  /**
   * Login endpoint.
   */
  void login(ResponseListenerString<RLogin> responseL, final String username, final String password);
  // endregion LOGIN

  // region REGISTER DEVICE

  /**
   * Register device endpoint.
   */
  void registerDevice(ResponseListenerString<RLogin> responseL, final String userId,
      final String authToken, final String deviceId, final String platform, final String timezone);
  // endregion REGISTER DEVICE

  // region FORGOT PASS

  /**
   * ForgotPassword endpoint.
   */
  void forgotPassword(ResponseListenerString<RForgotPassword> responseL, final String email,
      final String locale, final String authToken);
  // endregion FORGOT PASS

  // region RESET PASS

  /**
   * ResetPassword endpoint.
   */
  void resetPassword(ResponseListenerString<RResetPassword> responseL, final String email,
      final String password);
  // endregion RESET PASS

  //endregion Login, Register etc methods

  // region BUY SUBSCRIPTION

  void subscription(ResponseListenerString<RSubscription> responseL, final String authToken,
      final String receipt, final String userId, final String androidId);
  // endregion BUY SUBSCRIPTION

  // region GET FAVORITES

  void getFavorites(ResponseListenerString<RFavorites> responseL, final String userId,
      final String authToken);
  // endregion GET FAVORITES

  // region UPDATE FAVORITES

  void updateFavorites(ResponseListenerString<RFavorites> responseL, final String userId,
      final String authToken, final ArrayList<Integer> listItems);
  // endregion UPDATE FAVORITES

  // region GET FORCE UPDATE

  void getForceUpdate(ResponseListenerString<RForceUpdate> responseL);
  // endregion GET FORCE UPDATE

  // region Playlist section methods

  //region CREATE PLAYLIST

  void createPlaylist(ResponseListenerString<RPlaylist> responseL, final String userId,
      final String authToken, final String playlistName);
  //endregion CREATE PLAYLIST

  //region GET PLAYLISTS

  void getPlaylists(ResponseListenerString<RAllPlaylists> responseL, final String userId,
      final String authToken);
  //endregion GET PLAYLISTS

  //region UPDATE PLAYLIST

  void updatePlaylist(ResponseListenerString<RPlaylist> responseL, final String userId,
      final String authToken, final Integer playlistId, final String name,
      final ArrayList<Integer> soundsArray);
  //endregion UPDATE PLAYLIST

  //region DELETE PLAYLIST
  void deletePlaylist(ResponseListenerString<RDeletePlaylist> responseListener,
      final String user_id, final String auth_token, final Integer playlist_id);
  //endregion DELETE PLAYLIST

  //endregion Playlist section methods

  void updateUser(ResponseListenerString<RUpdateUser> responseL, final String userId,
      final String authToken, final String email);
}
