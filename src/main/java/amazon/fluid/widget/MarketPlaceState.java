package amazon.fluid.widget;

/**
 * The Prime state; its badge and description depend on the marketplace.
 */
public class MarketPlaceState extends State {

    private MarketPlaceMetadata.MarketPlace mMarketPlace = MarketPlaceMetadata.MarketPlace.DEFAULT;

    public MarketPlaceState(int stateId) {
        super(stateId);
    }

    public MarketPlaceMetadata.MarketPlace getMarketPlace() {
        return mMarketPlace;
    }

    public void setMarketPlace(MarketPlaceMetadata.MarketPlace marketPlace) {
        mMarketPlace = marketPlace == null ? MarketPlaceMetadata.MarketPlace.DEFAULT : marketPlace;
        setContentDescription(mMarketPlace.getContentDescriptionResourceId());
    }
}
