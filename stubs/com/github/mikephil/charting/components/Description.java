// Stand-in for MPAndroidChart's Description: the stand-in chart draws no description.
package com.github.mikephil.charting.components;

public class Description {
}
