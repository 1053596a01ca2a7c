package com.telvatro.radiolite.models;

/**
 * Something the player can play: a Station, a Podcast episode or a RadioRecord. Callers only test
 * and cast it, so it declares nothing.
 */
public interface Playable {
}
