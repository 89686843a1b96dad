/*
 * Concrete activity that adds nothing to DoodleGame; notification intents and DoodleGame's pause
 * check name this class.
 */
package com.garrevio.club.pool;

public class MainActivity extends DoodleGame {



}
