/*
 * Plain record of one book's fields, each starting as an empty string or zero rather than null.
 */
package com.torbetia.alexandrov.app.model.data;

public class FirebaseBookInfo {
	public String title = "";
	public String author = "";
	public String desc = "";
	public String url = "";
	public String cover = "";
	public String group = "";
	public String series = "";
	public Long number = 0L;
	public Long gold = 0L;
	public String tags = "";
	public String genre = "";
}
