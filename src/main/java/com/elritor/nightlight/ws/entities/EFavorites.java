/*
 * A named list of integer ids, used as the type of the favorites field in ESounds.
 */
package com.elritor.nightlight.ws.entities;

import java.util.ArrayList;

public class EFavorites extends ArrayList<Integer> {
}
