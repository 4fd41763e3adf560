package com.sydetro.touchretouch4.UIMenus;

import com.sydetro.photoeditor.ui.AnimationEndListener;

import java.util.LinkedList;

/**
 * Runs actions one after another: each action is handed this object as its end listener, and its
 * complete() starts the next action.
 */
public class ChainAnimationManager extends AnimationEndListener {
	private final LinkedList<Runnable> m_actions = new LinkedList<>();

	public void addAction(Runnable action) {
		m_actions.add(action);
	}

	public void run() {
		// Starting the chain works like ending a step that never ran: it pulls the first action.
		complete();
	}

	@Override
	public void complete() {
		// Each action must call complete, or the chain stops there. Once the queue is empty,
		// further calls do nothing.
		Runnable next = m_actions.poll();

		if (next != null) {
			next.run();
		}
	}
}
