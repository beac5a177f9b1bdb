/*
 * Receives onPrepare when a promo check begins and onSkip when it hands control back.
 */
package com;

public interface PromoCallback {
	
	public void onSkip();
	public void onPrepare();
	

}
