package com.amazon.firecard.template;

import com.amazon.firecard.action.Action;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Map;
import java.util.Objects;

/**
 * Contains information about a download job.
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class ManagerDownloadInformation implements DownloadInformation {

    public static final String EXTRA_DOWNLOAD_MANAGER_STATE = "EXTRA_DOWNLOAD_MANAGER_STATE";
    public static final String EXTRA_DOWNLOAD_MANAGER_REASON = "EXTRA_DOWNLOAD_MANAGER_REASON";

    private String state = null;
    private Long progress = null;

    private Long id;
    private Action action;
    private Map<String, Action> downloadActionMap;

    private ManagerDownloadInformation(){}

    /**
     * @param id the identifier for this download job.
     * @param action the {@link com.amazon.firecard.action.Action} to be performed on download success.
     */
    @Deprecated
    public ManagerDownloadInformation(final Long id, final Action action) {
        this.id = id;
        this.action = action;
    }

    /**
     * @param id the identifier for this download job.
     * @param downloadActionMap the {@link java.util.Map} of download status key String mapped to the
     * {@link com.amazon.firecard.action.Action} to be performed on download success.
     */
    public ManagerDownloadInformation(final Long id, final Map<String, Action> downloadActionMap) {
        this.id = id;
        this.downloadActionMap = downloadActionMap;
    }

    /**
     * Copy-constructor
     */
    private ManagerDownloadInformation(final ManagerDownloadInformation information) {
        this.state = information.state;
        this.progress = information.progress;
        this.id = information.id;
        this.action = information.action;
        this.downloadActionMap = information.downloadActionMap;
    }

    /**
     * @return a property-by-property copy of this instance
     */
    @Override
    public ManagerDownloadInformation copy() {
        return new ManagerDownloadInformation(this);
    }

    /**
     * @return the current download manager state string for this download job.
     */
    @Override
    public String getState() {
        return this.state;
    }

    /**
     * Sets the current download manager state.
     *
     * @param state the download manager state for this job.
     */
    public void setState(final String state) {
        this.state = state;
    }

    /**
     * @return the current progress value for a file download.
     */
    @Override
    public Long getProgress() {
        return this.progress;
    }

    /**
     * Sets the current download progress.
     *
     * @param progress a value representing how much of the file has been downloaded.
     */
    public void setProgress(final Long progress) {
        this.progress = progress;
    }

    /**
     * Deprecated in favour of getActionMap().
     *
     * @return the {@link com.amazon.firecard.action.Action} to be performed on download success.
     */
    @Override
    @Deprecated
    public Action getAction() {
        return this.action;
    }

    /**
     * @return the {@link java.util.Map} of download status key String mapped to the
     * {@link com.amazon.firecard.action.Action} to be performed on download success.
     */
    @Override
    public Map<String, Action> getActionMap() {
        return this.downloadActionMap;
    }

    /**
     * @return the identifier for this download job.
     */
    public Long getId() {
        return id;
    }

    @Override
    public int hashCode() {
        int result = 31 + (id == null ? Objects.hashCode(null) : id.hashCode());
        result = 31 * result + Objects.hashCode(this.action);
        result = 31 * result + Objects.hashCode(this.state);
        result = 31 * result + (this.progress == null ? Objects.hashCode(null) : this.progress.hashCode());
        result = 31 * result + (this.downloadActionMap == null ? Objects.hashCode(null) : this.downloadActionMap.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if(!(o instanceof ManagerDownloadInformation)) {
            return false;
        }

        final ManagerDownloadInformation other = (ManagerDownloadInformation) o;

        return Objects.equals(id, other.id) && Objects.equals(action, other.action)
                && Objects.equals(state, other.state) && Objects.equals(progress, other.progress)
                && Objects.equals(downloadActionMap, other.downloadActionMap);
    }
}
