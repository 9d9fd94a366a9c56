package com.selrero.app.symbolelectriques;

/*
 * AsyncResponse
 *
 * Receives the body that APIRetrieve downloaded
 *
 * */
public interface AsyncResponse {
	void processFinish(String output);
}
