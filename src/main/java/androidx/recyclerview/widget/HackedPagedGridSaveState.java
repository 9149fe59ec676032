/*
 * Pairs a layout manager's saved state with an adapter position so that both survive parceling.
 * writeToParcel writes the super state and then the position. CREATOR passes the parcel to the
 * private constructor, which reads them back in the same order, using
 * LinearLayoutManager.SavedState's creator for the super state.
 */
package androidx.recyclerview.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Saves a layout manager's state together with an adapter position to scroll to.
 * The super state is read back as a {@link LinearLayoutManager.SavedState}.
 */

public class HackedPagedGridSaveState implements Parcelable {
    private Parcelable superState;
    private final int adapterPositionToScrollTo;

    public HackedPagedGridSaveState(Parcelable superState, int adapterPositionToScrollTo) {
        this.superState = superState;
        this.adapterPositionToScrollTo = adapterPositionToScrollTo;
    }

    public Parcelable getSuperState() {
        return superState;
    }

    public int getAdapterPositionToScrollTo() {
        return adapterPositionToScrollTo;
    }

    private HackedPagedGridSaveState(Parcel in) {
        superState = LinearLayoutManager.SavedState.CREATOR.createFromParcel(in);
        adapterPositionToScrollTo = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The super state goes first because the parcel constructor reads it before the int; if
        // the super state is null, this call throws.
        superState.writeToParcel(out, flags);
        out.writeInt(adapterPositionToScrollTo);
    }

    @Override
    public int describeContents() {
        // Zero reports that the parcel holds no file descriptors.
        return 0;
    }

    public static final Parcelable.Creator<HackedPagedGridSaveState> CREATOR
            = new Parcelable.Creator<HackedPagedGridSaveState>() {
        @Override
        public HackedPagedGridSaveState createFromParcel(Parcel in) {
            return new HackedPagedGridSaveState(in);
        }

        @Override
        public HackedPagedGridSaveState[] newArray(int size) {
            return new HackedPagedGridSaveState[size];
        }
    };
}
