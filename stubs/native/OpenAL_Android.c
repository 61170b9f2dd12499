/* Stand-in for the sound library libOpenAL_Android.so: an empty library, so it loads; the game calls nothing in it. */
