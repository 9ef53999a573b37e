/* Stand-in for Facebook's Sharer (see com.facebook.FacebookSdk). */
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
