package it.ralletix.BLA.gen;

/**
 * Wrapper class for shared library strings.
 */
public final class LibStrings {

	/**
	 * Library name for the main game library
	 */
	public static final String GAME_LIB_NAME = "Main";

	/**
	 * Library name for the audio library
	 */
	public static final String AUDIO_LIB_NAME = "OpenAL_Android";
}
