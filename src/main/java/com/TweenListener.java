/*
 * Callback receiving tween events as an integer type plus the tween that raised them.
 */
package com;

public interface TweenListener
{
	void onTweenEvent(int type, BaseTween<?> source);

}
