package com.nordelix.controller;

/**
 * Host of the intro, told when its last page is done.
 */
public interface TutorialController {

    void finishTutorial();
}
