/*
 * Wraps a BaseAdSize, either one of the fixed preset sizes below or one passed to the public
 * constructor. Width, height, equality, hash code and text all come straight from that wrapped
 * delegate.
 */
package com;

@Deprecated
public final class AdSize {

    /**
     * ADAPTIVE_BANNER hands negative dimensions to BaseAdSize unchanged; getWidth and getHeight
     * return whatever BaseAdSize keeps for them.
     */
    public static final AdSize ADAPTIVE_BANNER = new AdSize(-1,-2,"mb");
    public static final AdSize BANNER_320x50 = new AdSize(320,50,"mb");
    public static final AdSize RECTANGLE = new AdSize(300,250,"as");
    public static final AdSize FULL_BANNER = new AdSize(468,60,"as");
    public static final AdSize LEADERBOARD = new AdSize(728,90,"as");
    public static final AdSize WIDE_SKYSCRAPER = new AdSize(160,600,"as");

    private final BaseAdSize delegate;

    private AdSize(int width, int height, String s) {
        this(new BaseAdSize(width, height));
    }

    public AdSize(BaseAdSize delegate) {
        this.delegate = delegate;
    }

    public int getHeight() {
        return this.delegate.getHeight();
    }

    public int getWidth() {
        return this.delegate.getWidth();
    }

    /**
     * Two AdSize objects are equal exactly when their delegates are; null or any non-AdSize gives
     * false because instanceof fails for them.
     */
    @Override
    public boolean equals(Object object) {
        boolean result;
        if(!(object instanceof AdSize)) {
            result = false;
        } else {
            AdSize adSize = (AdSize)object;
            result = this.delegate.equals(adSize.delegate);
        }

        return result;
    }

    @Override
    public int hashCode() {
        return this.delegate.hashCode();
    }

    @Override
    public String toString() {
        return this.delegate.toString();
    }

}
