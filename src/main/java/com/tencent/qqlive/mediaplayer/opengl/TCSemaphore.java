/*
 * Wraps a non-fair java.util.concurrent.Semaphore and takes or returns one permit per call; an
 * interrupted acquire prints the stack trace and returns without a permit.
 */
package com.tencent.qqlive.mediaplayer.opengl;

import java.util.concurrent.Semaphore;


public class TCSemaphore{

	Semaphore semp = null;
	
	public TCSemaphore(int value)
	{		
		semp = new Semaphore(value, false);
	}
	
	public void sem_realse()
	{
		semp.release(1);
	}
	
	public void sem_acquire()
	{
		try {
			semp.acquire(1);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public int sem_getValue()
	{
		return semp.availablePermits();
	}

}
