// Stand-in for Google Cast framework for the support library (not served by any registry): a session with a receiver.
package com.google.android.gms.cast.framework;

public class Session {

    Session() {
    }
}
