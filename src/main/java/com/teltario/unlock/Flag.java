/*
 * Mutable boolean switch that starts enabled and is read and set through its two accessors.
 */
package com.teltario.unlock;

public class Flag {

	private boolean enabled = true;

	public void setEnabled(boolean e) {
		this.enabled = e;
	}

	public boolean isEnabled() {
		return this.enabled;
	}
}
