package com.torbetia.alexandrov.fb2;

public final class R {
	private R() {}
}
