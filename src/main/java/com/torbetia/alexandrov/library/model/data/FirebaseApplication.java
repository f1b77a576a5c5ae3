/*
 * Plain holder for an app's url, name, cover and description, all empty by default.
 */
package com.torbetia.alexandrov.library.model.data;

public class FirebaseApplication {
    public String url = "";
    public String name = "";
    public String cover = "";
    public String desc = "";

    public FirebaseApplication()
    {
    }
}
