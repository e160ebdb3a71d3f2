package com.telnovo.partnersminiscreentester.utilities.leveling.controller;

/**
 * The bubble a reading moves on the level view.
 */
public enum LevelBubble {
    LANDING
}
