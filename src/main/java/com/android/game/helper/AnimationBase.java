/*
 * Common Animation type that AnimationPlayerItem holds and the player starts.
 */
package com.android.game.helper;

import android.view.animation.Animation;

public class AnimationBase extends Animation {
}
