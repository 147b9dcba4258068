package com.drabetia.english;

/**
 * The settings screen. Its screen is not part of this code; SharedClass only tells it apart from
 * the other activities.
 */
public class Setting extends ActivityClass {
}
