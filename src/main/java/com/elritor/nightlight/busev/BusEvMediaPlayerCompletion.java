package com.elritor.nightlight.busev;

/**
 * Posted on the default EventBus when the playing track reaches its end.
 */
public class BusEvMediaPlayerCompletion {
}
