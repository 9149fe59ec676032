package com.amazon.firecard.view.foryoulibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * This is a button that displays the filter type represented by one of the filter enums.
 * A filter button is initialized at run time with the id of the overall row/card it belongs to
 * and the filter type it represents.
 *
 * When clicked, the filter button will set the current filter on the {@link FylFilters} object to
 * its filter type.
 */
public class FylFilterButton extends Button implements View.OnClickListener {

    /**
     * The FylFilters singleton
     */
    private final FylFilters fylFilters = FylFilters.getInstance();

    /**
     * The id of the card/row that this filter button belongs to
     */
    private String cardId;

    /**
     * The type that this filter button represents
     */
    private FylFilters.FilterType filterType;

    /**
     * Constructor for usage inside of code instead of inflated from XML.
     * @param context
     *            The {@link Context} within which to work.
     */
    public FylFilterButton(final Context context) {
        super(context);
        initialize();
    }

    /**
     * Constructor for usage inside of XML. Only invoked during inflation.
     * @param context
     *            The {@link Context} within which to work (as well with which the {@code attrs}
     *            were specified).
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     */
    public FylFilterButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Constructor for usage inside of XML. Only invoked during inflation.
     * @param context
     *            The {@link Context} within which to work (as well with which the {@code attrs}
     *            were specified).
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr
     *            An attribute in the current theme that contains a reference to a style resource
     *            that supplies default values for the view. Can be 0 to not look for defaults.
     */
    public FylFilterButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Constructor for usage inside of XML. Only invoked during inflation.
     * @param context
     *            The {@link Context} within which to work (as well with which the {@code attrs}
     *            were specified).
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr
     *            An attribute in the current theme that contains a reference to a style resource
     *            that supplies default values for the view. Can be 0 to not look for defaults.
     * @param defStyleRes
     *            A resource identifier of a style resource that supplies default values
     *            for the view, used only if defStyleAttr is 0 or can not be found in the theme.
     *            Can be 0 to not look for defaults.
     */
    public FylFilterButton(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    @Override
    public void onClick(View v) {
        // Clicking stores this button's type as the card's current filter. FylFilters ignores the
        // call if the card was never registered. The button does not change its own selected state
        // here; that only happens through updateSelection().
        fylFilters.setCurrentFilter(cardId,filterType);
    }

    /**
     * The order matters: cardId and filterType must both be set before updateSelection(), because
     * it does nothing while either is null. The adapter calls this on every bind, so a recycled
     * button is fully reset to its new position.
     */
    public void initialize(String cardId, FylFilters.FilterType filterType) {
        setCardId(cardId);
        setFilterType(filterType);
        updateSelection();
    }


    private void setCardId(String cardId) {
        this.cardId = cardId;
    }

    private void setFilterType(FylFilters.FilterType filterType) {
        this.filterType = filterType;
        // The label comes from the enum's string resource id. A null filterType throws here.
        setText(filterType.getDisplayNameResourceId());
    }

    public void updateSelection() {
        // Until initialize(cardId, filterType) has run, both fields are null and the selected
        // state is left as it is.
        if (this.filterType != null && this.cardId != null) {
            // For an unregistered card getCurrentFilter returns null, so the button is shown as
            // not selected.
            setSelected(this.filterType.equals(fylFilters.getCurrentFilter(cardId)));
        }
    }

    /**
     * Every constructor calls this, so the button is its own click listener whether it is inflated
     * or built in code. It overloads the public initialize(String, FilterType) but does a
     * different job.
     */
    private void initialize() {
        setOnClickListener(this);
    }

}
