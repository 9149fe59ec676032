package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

/**
 * Card Action which causes the client to play a queue stored on the cloud player.
 */
public class PlayCloudPlayerAction extends CardAction {

    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.PlayCloudPlayerAction");

    private String musicCustomerId;

    /**
     * Album, artist, genre and track fields are independent strings with no checks; any of them
     * may be left null.
     */
    private String albumName;

    private String albumArtistName;

    /**
     * playlistId and playlistTitle are stored and compared separately; neither is derived from the
     * other.
     */
    private String playlistId;

    /**
     * The index of the track which should play first.
     */
    private Integer initialTrackIndex;

    /**
     * The genre, if applicable
     */
    private String genre;

    private String artistName;

    /**
     * A primitive, so it reads false until set and cannot be absent; it is boxed when passed to
     * Helper.hash and Helper.equals.
     */
    private boolean shuffle;

    private String playlistTitle;

    /**
     * The ID of the track to play
     */
    private String trackId;

    /**
     * The title of the track to play
     */
    private String trackTitle;

    /**
     * @return the musicCustomerId
     */
    public String getMusicCustomerId() {
        return musicCustomerId;
    }

    /**
     * @param musicCustomerId the musicCustomerId to set
     */
    public void setMusicCustomerId(String musicCustomerId) {
        this.musicCustomerId = musicCustomerId;
    }

    /**
     * @return the albumName
     */
    public String getAlbumName() {
        return albumName;
    }

    /**
     * @param albumName the albumName to set
     */
    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    /**
     * @return the albumArtistName
     */
    public String getAlbumArtistName() {
        return albumArtistName;
    }

    /**
     * @param albumArtistName the albumArtistName to set
     */
    public void setAlbumArtistName(String albumArtistName) {
        this.albumArtistName = albumArtistName;
    }

    /**
     * @return the playlistId
     */
    public String getPlaylistId() {
        return playlistId;
    }

    /**
     * @param playlistId the playlistId to set
     */
    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    /**
     * @return the initialTrackIndex
     */
    public Integer getInitialTrackIndex() {
        return initialTrackIndex;
    }

    /**
     * @param initialTrackIndex the initialTrackIndex to set
     */
    public void setInitialTrackIndex(Integer initialTrackIndex) {
        // Boxed Integer, so null means no starting track was given; the value is stored as-is with
        // no range check.
        this.initialTrackIndex = initialTrackIndex;
    }

    /**
     * @return the genre
     */
    public String getGenre() {
        return genre;
    }

    /**
     * @param genre the genre to set
     */
    public void setGenre(String genre) {
        this.genre = genre;
    }

    /**
     * @return the artistName
     */
    public String getArtistName() {
        return artistName;
    }

    /**
     * @param artistName the artistName to set
     */
    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    /**
     * @return the shuffle
     */
    public boolean isShuffle() {
        return shuffle;
    }

    /**
     * @param shuffle the shuffle to set
     */
    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    /**
     * @return the playlistTitle
     */
    public String getPlaylistTitle() {
        return playlistTitle;
    }

    /**
     * @param playlistTitle the playlistTitle to set
     */
    public void setPlaylistTitle(String playlistTitle) {
        this.playlistTitle = playlistTitle;
    }

    /**
     * @return the trackId
     */
    public String getTrackId() {
        return trackId;
    }

    /**
     * @param trackId the trackId to set
     */
    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    /**
     * @return the trackTitle
     */
    public String getTrackTitle() {
        return trackTitle;
    }

    /**
     * @param trackTitle the trackTitle to set
     */
    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }

    @Override
    public int hashCode() {
        // Eleven fields of its own plus the parent and class-name hashes; the list must match the
        // fields compared in equals, or equal actions could hash apart.
        return Helper.hash(super.hashCode(), classNameHashCode, musicCustomerId, albumName, albumArtistName, playlistId, initialTrackIndex, genre, artistName, shuffle, playlistTitle, trackId, trackTitle);
    }

    @Override
    public boolean equals(Object object) {
        // Uses instanceof, so subclasses are accepted before the field comparison.
        if (!(object instanceof PlayCloudPlayerAction)) {
            return false;
        } else {
            PlayCloudPlayerAction val = (PlayCloudPlayerAction) object;
            // Every field must match, including shuffle and initialTrackIndex, so the same queue
            // started at another track or in shuffled order is a different action.
            return super.equals(object) &&
                    (Helper.equals(musicCustomerId, val.musicCustomerId)) && 
                    (Helper.equals(albumName, val.albumName)) && 
                    (Helper.equals(albumArtistName, val.albumArtistName)) && 
                    (Helper.equals(playlistId, val.playlistId)) && 
                    (Helper.equals(initialTrackIndex, val.initialTrackIndex)) && 
                    (Helper.equals(genre, val.genre)) && 
                    (Helper.equals(artistName, val.artistName)) && 
                    (Helper.equals(shuffle, val.shuffle)) && 
                    (Helper.equals(playlistTitle, val.playlistTitle)) && 
                    (Helper.equals(trackId, val.trackId)) && 
                    (Helper.equals(trackTitle, val.trackTitle));
        }
    }

}
