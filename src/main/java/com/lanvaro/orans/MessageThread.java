/*
 * Posts message 1 from a new thread so the main-thread handler loads the home page.
 */
package com.lanvaro.orans;

class MessageThread extends Thread {
	final MallActivity activity;
	MessageThread(MallActivity mallActivity){
		activity=mallActivity;
	}
	
	@Override
	public void run() {
		activity.handler.sendEmptyMessage(1);
	}
	
}
