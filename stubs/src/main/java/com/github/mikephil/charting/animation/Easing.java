// Stand-in for MPAndroidChart's Easing: only the members this app calls.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption { EaseInOutQuad }
}
