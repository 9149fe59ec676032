/*
 * Extends CardAction with five strings that name an artist, a song and an album, each stored by
 * its setter without checks. hashCode folds in the parent's hash, the class-name seed and all five
 * fields. equals requires this type, runs super.equals, then compares the same five fields.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class FindSamplesFromStoreAction extends CardAction {
    private transient static final int classNameHashCode =
        Helper.hash("com.amazon.dee.web.coral.model.cards.FindSamplesFromStoreAction");
/**
 * artistAsin is kept separately from artistId, and both take part in equality, so two actions for
 * the same artist differ if either value differs.
 */
private String artistAsin;
private String songName;
private String artistName;
private String artistId;
private String albumName;

public String getArtistAsin() {
        return artistAsin;
    }

public void setArtistAsin(String artistAsin) {
        this.artistAsin = artistAsin;
    }

/**
 * The display name for the song on this card
 */
public String getSongName() {
        return songName;
    }

/**
 * The display name for the song on this card
 */
public void setSongName(String songName) {
        this.songName = songName;
    }

/**
 * The display name for the artist on this card
 */
public String getArtistName() {
        return artistName;
    }

/**
 * The display name for the artist on this card
 */
public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

public String getArtistId() {
        return artistId;
    }

public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

public String getAlbumName() {
        return albumName;
    }

public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

@Override
  public int hashCode() {
    return Helper.hash(super.hashCode(), classNameHashCode, artistAsin, songName, artistName, artistId,
     albumName);
  }
  
@Override
public boolean equals(Object object) {
        if (!(object instanceof FindSamplesFromStoreAction)) {
            return false;
        }
        FindSamplesFromStoreAction that = (FindSamplesFromStoreAction) object;
        // The parent's fields are checked first and the chain stops at the first mismatch; a null
        // argument was already rejected by the instanceof test.
        return super.equals(that)
        && Helper.equals(this.artistAsin, that.artistAsin)
        && Helper.equals(this.songName, that.songName)
        && Helper.equals(this.artistName, that.artistName)
        && Helper.equals(this.artistId, that.artistId)
        && Helper.equals(this.albumName, that.albumName);
     }
}
