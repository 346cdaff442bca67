// Stand-in for Google Cast framework for the support library (not served by any registry): a provider of extra session kinds (none here).
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
