/*
 * Plain book record holding a numeric id and genre, a name and a second string id.
 */
package com.torbetia.alexandrov.library.api.model;

public class Book {
    public int id;
    public String name;
    public String firebase_id;
    public int genre;

}
