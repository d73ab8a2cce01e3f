/*
 * Names the nine positions around the item in view. Each has a starting lifecycle state and a
 * signed distance: positive for right and down, negative for left and up, 1 for near and 2 for
 * far. Each also has a sub-priority giving its direction (0 right, 1 down, 2 left, 3 up) and an
 * enabled flag.
 */
package com.prilano.marketing.folioview.controller;

import com.prilano.marketing.content.delegates.IContentLifecycle.LifecycleState;

public enum WindowLocation {
	
	IN_VIEW(LifecycleState.IN_VIEW, 0, 0, true), 
	
	NEAR_RIGHT(LifecycleState.NEAR, 1, 0, true), 
	NEAR_DOWN(LifecycleState.NEAR, 1, 1, true), 
	NEAR_LEFT(LifecycleState.NEAR, -1, 2, true), 
	NEAR_UP(LifecycleState.NEAR, -1, 3, true),
	
	FAR_RIGHT(LifecycleState.FAR, 2, 0, true),  
	FAR_DOWN(LifecycleState.FAR, 2, 1, true), 
	FAR_LEFT(LifecycleState.FAR, -2, 2, true), 
	FAR_UP(LifecycleState.FAR, -2, 3, true);
	
	private final boolean _enabled;
	private final LifecycleState _initialState;
	/**
	 * The only mutable field. Each constant is a single shared instance, so a setLifecycleState
	 * call is seen everywhere until reset restores the starting state.
	 */
	private LifecycleState _state;
	private final int _distanceFromCenter;
	private final int _subPriorityWithinWindow;
	
	private WindowLocation(LifecycleState state, int distanceFromCenter, int subPriorityWithinWindow, boolean enabled) { 
		_initialState = state;
		_state = state;
		_distanceFromCenter = distanceFromCenter;
		_subPriorityWithinWindow = subPriorityWithinWindow;
		_enabled = enabled;
	}

	public LifecycleState getLifecycleState() {
		return _state;
	}
	
	public void setLifecycleState(LifecycleState state) {
		_state = state;
	}

	public int getDistanceFromInView() {
		return _distanceFromCenter;
	}
	
	public int getSubPriorityWithinWindow() {
		return _subPriorityWithinWindow;
	}
	
	public boolean isEnabled() {
		return _enabled;
	}
	
	public void reset() {
		_state = _initialState;
	}
}
