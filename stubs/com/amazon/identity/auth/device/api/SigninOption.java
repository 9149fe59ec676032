// Stand-in for the account sign-in library (MAP): the kind of sign-in screen asked for.
package com.amazon.identity.auth.device.api;

public enum SigninOption {
    MyAccountSignin
}
