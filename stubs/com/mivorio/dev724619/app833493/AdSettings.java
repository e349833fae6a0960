/*
 * Stand-in for the ad service's settings: no ad service is part of this build.
 */
package com.mivorio.dev724619.app833493;

public class AdSettings {

	/** Where on a screen an ad banner goes. */
	public enum Placement {
		CONTENT
	}
}
