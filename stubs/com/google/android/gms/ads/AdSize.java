// Stand-in for the ads library's banner size (an ad service, served by no registry here).
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();
}
