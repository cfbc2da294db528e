package com.example.truelike.vo;

/**
 * An entry of the player's side bar lists.
 */
public class LeftBarItemInfo {
}
