// Stand-in for the C++ runtime library gnustl_shared (not in the repo, not served by any registry): CLLibraryLoader loads it first; the subtitle stand-in needs nothing from it.
int gnustl_shared_stand_in;
