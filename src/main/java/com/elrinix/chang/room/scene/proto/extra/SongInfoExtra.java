package com.elrinix.chang.room.scene.proto.extra;

import java.io.Serializable;

/**
 * The extra data that comes with a song.
 */
public class SongInfoExtra implements Serializable {
}
