package com.elvinex.jcryptoki.util.thread;

import java.io.Serializable;

/**
 * A binary lock with no owner: any thread may unlock it, and a thread that holds it
 * blocks like any other when it locks it again. Unlocking a free mutex does nothing.
 */
public class Mutex implements Serializable
{
	private boolean m_locked = false;

	/**
	 * Waits until the mutex is free, then takes it.
	 */
	public synchronized void lock()
	{
		boolean interrupted = false;
		// Rechecked after each wakeup, since another thread may take the mutex first or wait() may
		// return spuriously.
		while (m_locked) {
			try {
				wait();
			} catch (InterruptedException e) {
				// An interrupt does not end the wait, and the thread keeps waiting for the mutex.
				interrupted = true;
			}
		}
		m_locked = true;
		// The interrupt is kept for the caller, as lock() cannot throw it.
		if (interrupted)
			Thread.currentThread().interrupt();
	}

	/**
	 * Frees the mutex and wakes one waiting thread.
	 */
	public synchronized void unlock()
	{
		m_locked = false;
		notify();
	}
}
