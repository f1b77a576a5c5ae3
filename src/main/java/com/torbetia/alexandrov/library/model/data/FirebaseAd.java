/*
 * Plain holder for an ad's cover and url, both empty by default.
 */
package com.torbetia.alexandrov.library.model.data;

public class FirebaseAd  {
    public String cover = "";
    public String url = "";

    public FirebaseAd()
    {
    }
}
