/*
 * Keeps a list of cancel listeners that subclasses register and unregister; a listener implements
 * onCancel.
 */
package com.ellaza.user.internal;

import java.util.LinkedList;
import java.util.List;

public abstract class CancelNotifier {
	protected List<CancelListener2> mListenerList=new LinkedList<CancelListener2>();
	
	protected void addOnCancelListener(CancelListener2 method)
	{
		// Null is ignored and no duplicate check is made, so a listener added twice stays once
		// after one remove.
		if(method !=null) mListenerList.add(method);
	}
	
	protected synchronized void removeOnCancelListener(CancelListener2 method)
	{
		if(method!=null && mListenerList.contains(method)) mListenerList.remove(method);
	}
	
	public static abstract class  CancelListener2 {
		protected CancelListener2() {}

		public abstract void onCancel();
	}
}
