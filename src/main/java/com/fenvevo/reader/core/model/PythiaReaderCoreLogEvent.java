package com.fenvevo.reader.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A log line of the reader core for the monitoring backend: a message and its tags. The tag map
 * stays mutable so subscribers can add to it.
 */
public class PythiaReaderCoreLogEvent {

	private final String mMessage;
	private final Map<String, String> mTags;

	public PythiaReaderCoreLogEvent(String message, Map<String, String> tags) {
		mMessage = message;
		mTags = tags == null ? new HashMap<String, String>() : tags;
	}

	public String getMessage() {
		return mMessage;
	}

	public Map<String, String> getTags() {
		return mTags;
	}
}
