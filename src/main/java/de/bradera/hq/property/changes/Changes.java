package de.bradera.hq.property.changes;

import java.util.ArrayList;

/**
 * The {@link Change}s of one update of a property set.
 */
public class Changes {

	private final ArrayList mChanges = new ArrayList();

	public int getChangeCount() {
		return mChanges.size();
	}

	public Change getChange(int i) {
		return (Change) mChanges.get(i);
	}

	public void add(Change change) {
		mChanges.add(change);
	}

	public void clear() {
		mChanges.clear();
	}
}
