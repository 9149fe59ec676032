package com.amazon.firecard.template;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.template.utils.CopyUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Map;
import java.util.Objects;

/**
 * Base implementation for {@link DownloadInformation}.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class SimpleDownloadInformation implements DownloadInformation {
    private String state;
    private Long progress;
    private Map<String, Action> downloadActionMap;
    private Action action;

    private SimpleDownloadInformation() {}

    /**
     * Create a new <code>DownloadInformation</code> object.
     *
     * @deprecated use {@link #SimpleDownloadInformation(String, Long, Map)} to
     * specify all Actions available for the download item.
     *
     * @param state  String with the download's state
     * @param progress Long with the download's progress
     * @param action Action to perform on click of the item
     */
    @Deprecated
    public SimpleDownloadInformation(String state, Long progress, Action action) {
        this.state = state;
        this.progress = progress;
        this.action = action;
    }


    /**
     * Create a new <code>DownloadInformation</code> object.
     *
     * @param state String with the download's state
     * @param progress Long with the download's progress
     * @param downloadActionMap Map of Action to perform on click of the item available for that ActionType
     */
    public SimpleDownloadInformation(String state, Long progress, Map<String, Action> downloadActionMap) {
        this.state = state;
        this.progress = progress;
        this.downloadActionMap = downloadActionMap;
    }

    private SimpleDownloadInformation(SimpleDownloadInformation downloadInformation) {
        this.state = downloadInformation.state;
        this.progress = downloadInformation.progress;
        this.action = CopyUtils.copy(downloadInformation.action);
        this.downloadActionMap = CopyUtils.copyMap(downloadInformation.downloadActionMap);
    }

    @Override
    public SimpleDownloadInformation copy() {
        return new SimpleDownloadInformation(this);
    }

    /**
     * Get the state of the download.
     *
     * @return State of the download, or <code>null</code> if not set
     */
    @Override
    public String getState() {
        return state;
    }

    /**
     * Get the progress of the download.
     * @return Progress of the download, or <code>null</code> if not set
     */
    @Override
    public Long getProgress() {
        return progress;
    }

    /**
     * Get the action that should be performed if the download content image was selected.
     * @return Action that should be performed if the image was clicked on, or <code>null</code> if not set
     * @deprecated use {@link #getActionMap()}
     */
    @Override
    @Deprecated
    public Action getAction() {
        return action;
    }

    /**
     * Returns the map of action that should be performed on click of the item available for that ActionType.
     * @return Action map that should be performed on click of the item, or <code>null</code> if not set
     */
    @Override
    public Map<String, Action> getActionMap() { return downloadActionMap;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((state == null) ? 0 : state.hashCode());
        result = prime * result + ((progress == null) ? 0 : progress.hashCode());
        result = prime * result + ((action == null) ? 0 : action.hashCode());
        result = prime * result + ((downloadActionMap == null) ? 0 : downloadActionMap.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SimpleDownloadInformation)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        final SimpleDownloadInformation other = (SimpleDownloadInformation) obj;
        return Objects.equals(state, other.state) &&
                Objects.equals(progress, other.progress) &&
                Objects.equals(action, other.action) &&
                Objects.equals(downloadActionMap, other.downloadActionMap);
    }
}
