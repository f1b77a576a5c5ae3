// Stand-in for the Facebook Audience Network SDK, which no registry serves: an ad, as its listener events name it.
package com.facebook.ads;

public interface Ad {
}
