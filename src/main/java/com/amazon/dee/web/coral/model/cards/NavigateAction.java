/*
 * CardAction subtype describing a navigation target with four strings: a route, an add-on
 * component for that route, a music customer id and a service name. Each field takes part in
 * hashing and equality after the parent's contribution.
 */
package com.amazon.dee.web.coral.model.cards;

public class NavigateAction extends CardAction {

    public NavigateAction() {

    }

    private String route;

    /**
     * Stored separately from route; this class never combines the two.
     */
    private String routeAddOnComponent;

    /**
     * Kept as an opaque string and never parsed here.
     */
    private String musicCustomerId;

    private String serviceName;

    public String getRoute() {
        return this.route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getRouteAddOnComponent() {
        return this.routeAddOnComponent;
    }

    public void setRouteAddOnComponent(String routeAddOnComponent) {
        this.routeAddOnComponent = routeAddOnComponent;
    }

    public String getMusicCustomerId() {
        return this.musicCustomerId;
    }

    public void setMusicCustomerId(String musicCustomerId) {
        this.musicCustomerId = musicCustomerId;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    private static final int classNameHashCode = com.amazon.CoralAndroidClient.ClientBase.Helper.hash("com.amazon.dee.web.coral.model.cards.NavigateAction");
    public int hashCode() {
        // Arguments are hashed in the order parent, seed, route, routeAddOnComponent,
        // musicCustomerId, serviceName, and changing this order changes the result.
        return com.amazon.CoralAndroidClient.ClientBase.Helper.hash(super.hashCode(), NavigateAction.classNameHashCode, this.route, this.routeAddOnComponent, this.musicCustomerId, this.serviceName);
    }

    public boolean equals(Object object) {
        if (!(object instanceof NavigateAction)) { return false; }

        NavigateAction other = (NavigateAction)object;
        // Short-circuits on the first mismatch. The parent state and all four strings must match
        // for a true result.
        return super.equals(object) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.route, other.route) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.routeAddOnComponent, other.routeAddOnComponent) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.musicCustomerId, other.musicCustomerId) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.serviceName, other.serviceName) 
            ;
    }

}
