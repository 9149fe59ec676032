// Stand-in for the account sign-in library (MAP): how a connection is authenticated.
package com.amazon.identity.auth.device.api;

public enum AuthenticationType {
    OAuth
}
