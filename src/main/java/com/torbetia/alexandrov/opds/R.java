package com.torbetia.alexandrov.opds;

public final class R {
	private R() {}
}
