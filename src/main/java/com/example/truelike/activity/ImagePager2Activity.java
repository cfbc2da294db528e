package com.example.truelike.activity;

/**
 * The camera-files screen's image viewer; same extras as ImagePagerActivity.
 */
public class ImagePager2Activity extends ImagePagerActivity {
}
