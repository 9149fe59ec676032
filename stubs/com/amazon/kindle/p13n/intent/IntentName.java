// Stand-in for the recommendations library's names of a widget's extra intents.
package com.amazon.kindle.p13n.intent;

public enum IntentName {
    EDITORIAL
}
