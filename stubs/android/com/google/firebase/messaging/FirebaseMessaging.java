/*
 * Stand-in for Firebase Cloud Messaging (not served by any registry here): it keeps the
 * topics that the app subscribes to. No push server is rebuilt.
 */
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
	private static final FirebaseMessaging instance = new FirebaseMessaging();

	public final Set<String> topics = new LinkedHashSet<>();

	public static FirebaseMessaging getInstance() {
		return instance;
	}

	public void subscribeToTopic(String topic) {
		topics.add(topic);
	}
}
