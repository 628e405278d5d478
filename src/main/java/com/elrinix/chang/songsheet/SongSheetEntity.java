package com.elrinix.chang.songsheet;

import java.io.Serializable;
import java.util.List;

/**
 * A song sheet (album): its id, name and the background images of its cards.
 */
public class SongSheetEntity implements Serializable {
    public String albumId;
    public String albumName;
    public List<String> albumBackgroundUrl;
}
