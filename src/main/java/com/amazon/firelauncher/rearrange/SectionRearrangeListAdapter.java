/*
 * Backs the rearrange list: it holds the sections in display order, a stable id per section, the
 * hidden sections, and the id of the row being dragged. The constructor seeds the hidden list from
 * the order manager, then starts a background task that loads the ordered sections and replaces
 * the list on the main thread. The drag-facing methods (moveItem, setItemMoving, addItem,
 * removeItem, getPositionForId) change that state and notify RecyclerView. Binding hides the
 * moving row and wires each checkbox to the hidden list. Icons come from a SICS image cache: an
 * icon that is not yet available is requested once, tracked by file name, and an observer
 * refreshes the list when it arrives.
 */
package com.amazon.firelauncher.rearrange;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.utils.SectionIconUriBuilder;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.appsgrid.ui.drag.DragAdapter;
import com.amazon.firelauncher.channels.LibraryParentSectionInfo;
import com.amazon.firelauncher.images.sics.util.SimpleSicsObserver;
import com.amazon.sics.FileIdentifiers;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsCache;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.SicsError;
import com.amazon.sics.SicsException;
import com.amazon.sics.SicsImageState;
import com.amazon.sics.SicsNotReadyException;
import com.amazon.sics.SicsOperationProgress;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

/**
 * The adapter for the section in library rearrange
 */
public class SectionRearrangeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DragAdapter {
    private static final String TAG = FireLog.getTag(SectionRearrangeListAdapter.class);

    /**
     * Display order; the activity saves this exact list as the section order.
     */
    private final ArrayList<LibraryParentSectionInfo> itemList;
    /**
     * Keyed by section equality, so a section keeps its id across reorders and reloads, as
     * setHasStableIds requires.
     */
    private final Map<LibraryParentSectionInfo, Long> itemIds;
    private final LibraryRearrangeOrderManager orderManager;
    private final ISicsCache sicsCache;
    /**
     * File names of icons with an outstanding request, used to avoid requesting the same icon
     * twice.
     */
    private final Set<String> imagesInProcess;
    /**
     * A section is hidden while it is in this list; its row's checkbox shows the opposite.
     */
    private final List<LibraryParentSectionInfo> hiddenSections;

    /**
     * Static counter; each constructor resets it to 0, so a new adapter's first section gets id 0.
     */
    private static long nextId = 0;

    private OnLongClickListener longClickListener;
    /**
     * -1 means no row is being dragged.
     */
    private long movingItemId = -1;

    public SectionRearrangeListAdapter(final LibraryRearrangeOrderManager orderManager,
                                       final OnLongClickListener longClickListener,
                                       final ISicsCache sicsCache) {
        itemList = new ArrayList<>();
        itemIds = new HashMap<>();
        imagesInProcess = new HashSet<>();
        hiddenSections = new ArrayList<>();

        this.orderManager = orderManager;
        this.longClickListener = longClickListener;

        nextId = 0;

        // Hidden sections are available at once, while the ordered list arrives later from the
        // async task; until then getItemCount is 0.
        hiddenSections.addAll(orderManager.getHiddenSections());
        new GetOrderedProducersAsyncTask(this).execute();

        // Ids come from itemIds, so RecyclerView can follow a row through moveItem.
        setHasStableIds(true);

        this.sicsCache = sicsCache;
    }

    private static long nextId() {
        // Post-increment: the first call returns 0 and the second returns 1.
        return nextId++;
    }

    private void setItems(final List<LibraryParentSectionInfo> orderedProducerList) {
        // Only the list is cleared; itemIds keeps earlier entries, so a reloaded section keeps its
        // old id.
        itemList.clear();
        for (LibraryParentSectionInfo info : orderedProducerList) {
            itemList.add(info);
            addId(info);
        }
    }

    private void addId(final LibraryParentSectionInfo sectionInfo) {
        // A section seen before keeps its first id; only a new section takes the next counter
        // value.
        if (!itemIds.containsKey(sectionInfo)) {
            itemIds.put(sectionInfo, nextId());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int appsGridUiId) {
        View linItemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.section_rearrange_list_item, parent, false);
        return new LibrarySectionItemViewHolder(linItemView, longClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, final int position) {
        final LibrarySectionItemViewHolder holder = (LibrarySectionItemViewHolder)recyclerViewHolder;
        final LibraryParentSectionInfo item = itemList.get(position);

        // The dragged section's row is bound invisible, which leaves its slot blank while it
        // moves.
        if (movingItemId == itemIds.get(item)) {
            holder.itemView.setVisibility(View.INVISIBLE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }

        holder.librarySectionName.setText(item.getLabel());
        final Drawable d = getDrawable(item);
        holder.libraryIconImage.setImageDrawable(d);

        // Stores the section on the view under the appsgrid_drag key, so code holding only the
        // view can find its section.
        holder.itemView.setTag(R.id.appsgrid_drag, item);

        holder.checkBox.setContentDescription(item.getLabel());
        // The listener is removed first so that setChecked on a recycled holder does not fire the
        // previous item's listener and change hiddenSections.
        holder.checkBox.setOnCheckedChangeListener(null);
        // Checked means the section is shown.
        holder.checkBox.setChecked(!hiddenSections.contains(item));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking removes the section from the hidden list, and unchecking adds it.
                if (isChecked) {
                    hiddenSections.remove(item);
                } else {
                    hiddenSections.add(item);
                }
            }
        });
        holder.checkBox.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemViewType(final int position) {
        // This will always be 1. always the same grid
        return 1;
    }

    private Drawable getDrawable(LibraryParentSectionInfo item) {
        // The icon path is built from the producer id and the icon resource number as a string.
        final String iconFileName = SectionIconUriBuilder.buildImagePathForResource(item.getProducerId(), Integer.toString(item.getIconResource()));


        IFileIdentifier identifier = FileIdentifiers.valueOf(iconFileName, 0);

        ISicsImage
                sicsImage = null;
        Drawable res = null;
        try {
            // If the cache is not ready, null is returned and no request is recorded, so a later
            // bind tries again.
            sicsImage = sicsCache.get(identifier);
        } catch (SicsNotReadyException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR))
                FireLog.e(TAG, "Exception while trying to get the drawable", e);
            return null;
        }

        SicsImageState state = sicsImage.getImageState(SicsOperationProgress.Current);

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("%s is %s.", iconFileName, state));
        }

        // An available image is returned at once; any other state either waits on an existing
        // request or starts one.
        if (state == SicsImageState.Available) {
            res = sicsImage.getDrawable();
        } else {
            // If the icon is still in process, no pass.
            if (imagesInProcess.contains(iconFileName)) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Icon already in process: %s.", iconFileName));
                }
                res = null;
            } else {
                try {
                    if (FireLog.isLoggable(TAG, Log.INFO))
                        FireLog.i(TAG, String.format("Request %s.", iconFileName));

                    // Priority, target state and observer registration are grouped in one cache
                    // transaction.
                    sicsCache.startTransaction();
                    // Request High Priority
                    sicsImage.requestPriority(9L);
                    sicsImage.requestImageState(SicsImageState.Available);
                    // Later binds skip this path until the observer removes it after the image
                    // becomes available or fails.
                    imagesInProcess.add(iconFileName);
                    sicsImage.registerObserver(createObserver(item));
                    sicsCache.commitTransaction();
                } catch (SicsException e) {
                    if (FireLog.isLoggable(TAG, Log.ERROR))
                        FireLog.e(TAG, "Exception while trying to get the drawable", e);
                }
            }
        }

        // Null whenever the image is not yet available, so the row is bound without an icon until
        // a later rebind.
        return res;
    }

    /**
     * One observer is created for each request, tied to the item whose icon was asked for.
     */
    SectionRearrangeSicsObserver createObserver(final LibraryParentSectionInfo item) {
        return new SectionRearrangeSicsObserver(this, item);
    }

    static class SectionRearrangeSicsObserver extends SimpleSicsObserver {

        /**
         * Weak references keep a pending image request from holding the adapter or section in
         * memory.
         */
        private final WeakReference<SectionRearrangeListAdapter> adapterWeakReference;
        private final WeakReference<LibraryParentSectionInfo> sectionInfoWeakReference;

        public SectionRearrangeSicsObserver(final SectionRearrangeListAdapter sectionRearrangeListAdapter,
                                            final LibraryParentSectionInfo sectionInfo) {
            adapterWeakReference = new WeakReference<>(sectionRearrangeListAdapter);
            sectionInfoWeakReference = new WeakReference<>(sectionInfo);
        }

        SectionRearrangeListAdapter getAdapter() {
            return adapterWeakReference.get();
        }

        LibraryParentSectionInfo getSectionInfo() {
            return sectionInfoWeakReference.get();
        }

        @Override
        public void onSicsImageChanged(ISicsImage sicsImage) {
            // This filename is the key removed from imagesInProcess when the request finishes.
            String iconPath = sicsImage.getFileIdentifier().getFilename();
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("%s's state changed", iconPath));
            }
            SectionRearrangeListAdapter adapter = getAdapter();
            // The observer removes itself when the adapter or section is gone, or the section has
            // left the list, so no further callbacks arrive.
            if (adapter == null) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Adapter no longer valid.");
                }
                sicsImage.deregisterObserver(this);
                return;
            }
            LibraryParentSectionInfo sectionInfo = getSectionInfo();
            if (sectionInfo == null) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "SectionInfo no longer valid.");
                }
                sicsImage.deregisterObserver(this);
                return;
            }
            if (!adapter.itemList.contains(sectionInfo)) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("%s no longer in section rearrange.", sectionInfo.toString()));
                }
                sicsImage.deregisterObserver(this);
                return;
            }

            SicsImageState state = sicsImage.getImageState(SicsOperationProgress.Current);
            String producerId = sectionInfo.getProducerId();
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("%s's icon turns %s.", producerId, state));
            }

            // Only the Available state finishes the request; other states leave the observer
            // registered.
            if (state == SicsImageState.Available) {
                adapter.imagesInProcess.remove(iconPath);
                sicsImage.deregisterObserver(this);
                // A full rebind makes getDrawable run again for each row and find this icon
                // available.
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onSicsError(ISicsImage sicsImage, SicsError sicsError) {
            String iconPath = sicsImage.getFileIdentifier().getFilename();
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, String.format("Error when trying to get %s: %s", iconPath, sicsError.toString()));
            }
            // The observer always deregisters on error; removing the pending mark lets a later
            // bind request the icon again.
            sicsImage.deregisterObserver(this);

            SectionRearrangeListAdapter adapter = adapterWeakReference.get();
            if (adapter == null) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Adapter no longer valid.");
                }
                return;
            }
            adapter.imagesInProcess.remove(iconPath);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public int getPositionForId(long id) {
        // Linear scan of display positions; returns -1 when no section has this id.
        for (int i = 0; i < itemList.size(); i++) {
            if (getItemId(i) == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public long getItemId(int position) {
        return getItemId(itemList.get(position));
    }

    public long getItemId(final LibraryParentSectionInfo section) {
        // warnOrDie handles both a null section and a section with no id; when it returns, -1 is
        // the result.
        if (section == null) {
            RuntimeUtils.warnOrDie(TAG, "the item should not be null");
            return -1;
        }

        Long id = itemIds.get(section);
        if (id == null) {
            RuntimeUtils.warnOrDie(TAG, "the item list doesn't initialize correctly");
            return -1;
        }

        return id;
    }

    /**
     * Move a particular item in the list.
     *
     * @param fromPosition The position of the item in the list
     * @param toPosition The new position for the item
     */
    @Override
    public void moveItem(int fromPosition, int toPosition) {
        // Remove then insert: for [A,B,C,D], moveItem(0,2) removes A to give [B,C,D], then inserts
        // it at index 2 to give [B,C,A,D].
        final LibraryParentSectionInfo item = itemList.remove(fromPosition);
        itemList.add(toPosition, item);

        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void setItemMoving(long id, boolean moving) {
        if (moving) {
            // Only one row can be marked as moving; clearing resets to -1 whatever id is passed.
            movingItemId = id;
        } else {
            movingItemId = -1;
        }
    }

    @Override
    public boolean isItemMoving(long id) {
        return id == movingItemId;
    }

    @Override
    public boolean isItemMovable(long id) {
        return true;
    }

    @Override
    public long addItem(final Object item) {
        // Any object other than a section is rejected with -1.
        if (!(item instanceof LibraryParentSectionInfo))
            return -1;

        final LibraryParentSectionInfo info = (LibraryParentSectionInfo)item;
        // A section already in the list is not added again; its existing row is refreshed instead.
        if (!itemList.contains(info)) {
            itemList.add(info);
            addId(info);
            notifyItemInserted(getItemCount() - 1);
        } else {
            notifyItemChanged(getPositionForId(itemIds.get(item)));
        }

        // Returns the id from itemIds, whether newly assigned or already present.
        return itemIds.get(info);
    }

    @Override
    public void removeItem(long id) {
        // containsValue scans the whole map; an unknown id returns without any change.
        if (!itemIds.containsValue(id)) {
            return;
        }

        // go through the id map to remove the corresponding item
        for (int i = 0; i < itemList.size(); i++) {
            // The map entry stays after removal, so if the same section is added again it gets its
            // old id back.
            if (itemIds.get(itemList.get(i)) == id) {
                itemList.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    public LibraryParentSectionInfo getItem(final int position) {
        // Out-of-range positions, including negative ones, return null.
        if (position < 0 || position >= itemList.size()) {
            return null;
        } else {
            return itemList.get(position);
        }
    }

    /**
     * Returns the live list, not a copy, so callers see and share later moves.
     */
    public List<LibraryParentSectionInfo> getItemList() {
        return itemList;
    }

    /**
     * Also the live list that the checkbox listeners change.
     */
    public List<LibraryParentSectionInfo> getHiddenSections() {
        return hiddenSections;
    }

    public interface OnLongClickListener {
        void onLongClick(View v);
    }

    /**
     * Loads the ordered sections off the main thread, holding the adapter weakly so the task does
     * not keep it alive.
     */
    private static class GetOrderedProducersAsyncTask extends AsyncTask<Void, Void, List<LibraryParentSectionInfo>> {

        private final WeakReference<SectionRearrangeListAdapter> adapterWeakReference;

        public GetOrderedProducersAsyncTask(final SectionRearrangeListAdapter adapter) {
            adapterWeakReference = new WeakReference<SectionRearrangeListAdapter>(adapter);
        }

        @Override
        protected List<LibraryParentSectionInfo> doInBackground(Void... params) {
            // Stays null if the load is interrupted or times out, and onPostExecute treats that as
            // failure.
            List<LibraryParentSectionInfo> sectionList = null;
            SectionRearrangeListAdapter adapter = adapterWeakReference.get();
            if (adapter == null) {
                return null;
            }

            try {
                sectionList = adapter.orderManager.getOrderedSections();
            } catch (InterruptedException e) {
                if (FireLog.isLoggable(TAG, Log.ERROR))
                    FireLog.e(TAG, "Interrupted while try to get the section list");
            } catch (TimeoutException e) {
                if (FireLog.isLoggable(TAG, Log.ERROR))
                    FireLog.e(TAG, "timed out while try to get the section list");
            }
            return sectionList;
        }

        @Override
        protected void onPostExecute(final List<LibraryParentSectionInfo> orderedProducerList) {
            SectionRearrangeListAdapter adapter = adapterWeakReference.get();
            // The list is null when loading the sections failed
            if (adapter == null || orderedProducerList == null) {
                return;
            }

            // Runs on the main thread, which replaces the list and rebinds every row.
            adapter.setItems(orderedProducerList);
            adapter.notifyDataSetChanged();

        }
    }
}
